/*
 * Stand-in for the SAPA framework's entry class. The device's professional audio framework can't
 * be had here; this lets the plug-in's code run.
 */
package com.samsung.android.sdk.professionalaudio;

import android.content.Context;

public class Sapa
{
	/**
	 * Empty here, so it never throws, unlike the SDK's initialize, which throws
	 * SsdkUnsupportedException on a device without the framework.
	 */
	public void initialize( Context context )
	{
	}
}
