/*
 * Stand-in for the SAPA host's app state callbacks.
 */
package com.samsung.android.sdk.professionalaudio.app;

public interface SapaAppStateListener
{
	void onAppChanged( SapaApp app );


	void onTransportMasterChanged( SapaApp app );


	void onAppInstalled( SapaApp app );


	void onAppUninstalled( SapaApp app );


	void onAppActivated( SapaApp app );


	void onAppDeactivated( SapaApp app );
}
