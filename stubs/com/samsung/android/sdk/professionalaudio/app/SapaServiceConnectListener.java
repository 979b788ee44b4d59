/*
 * Stand-in for the SAPA host's connection callbacks.
 */
package com.samsung.android.sdk.professionalaudio.app;

public interface SapaServiceConnectListener
{
	void onServiceConnected();


	void onServiceDisconnected();
}
