/*
 * Stand-in: thrown by SapaAppService while it is not connected to the host.
 */
package com.samsung.android.sdk.professionalaudio.app;

public class SapaConnectionNotSetException
	extends Exception
{
	public SapaConnectionNotSetException()
	{
		super( "SapaAppService is not connected" );
	}
}
