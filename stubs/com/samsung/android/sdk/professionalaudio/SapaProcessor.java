/*
 * Stand-in for a SAPA processor, the audio server's side of one effect instance. It keeps, in
 * order, the commands it was sent and whether it is active; the host side reads them and can kill
 * it.
 */
package com.samsung.android.sdk.professionalaudio;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SapaProcessor
{
	private final List<String> commands = new ArrayList<>();
	private final StatusListener statusListener;
	private volatile boolean active;


	public SapaProcessor( Context context, Object pluginInfo, StatusListener statusListener )
	{
		this.statusListener = statusListener;
	}


	public int sendCommand( String command )
	{
		synchronized ( commands ) {
			commands.add( command );
		}

		return 0;
	}


	public void activate()
	{
		active = true;
	}


	public void deactivate()
	{
		active = false;
	}


	/**
	 * Host side: the commands received so far, oldest first.
	 */
	public List<String> getCommands()
	{
		synchronized ( commands ) {
			return new ArrayList<>( commands );
		}
	}


	/**
	 * Host side.
	 */
	public boolean isActive()
	{
		return active;
	}


	/**
	 * Host side: the audio server killed this processor.
	 */
	public void kill()
	{
		active = false;
		statusListener.onKilled();
	}


	public interface StatusListener
	{
		void onKilled();
	}
}
