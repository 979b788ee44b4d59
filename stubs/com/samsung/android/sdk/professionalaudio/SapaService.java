/*
 * Stand-in for the SAPA audio server. It keeps whether it was started and which processors are
 * registered with it.
 */
package com.samsung.android.sdk.professionalaudio;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SapaService
{
	private final List<SapaProcessor> processors = new CopyOnWriteArrayList<>();
	private volatile boolean started;


	public boolean isStarted()
	{
		return started;
	}


	public void start( int startOption )
	{
		started = true;
	}


	public void register( SapaProcessor processor )
	{
		processors.add( processor );
	}


	public void unregister( SapaProcessor processor )
	{
		processors.remove( processor );
	}
}
