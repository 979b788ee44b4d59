/*
 * Stand-in for the SAPA host's interface through which a plug-in defines its actions.
 */
package com.samsung.android.sdk.professionalaudio.app;

public interface SapaActionDefinerInterface
{
	Runnable getActionDefinition( SapaApp app, String actionName );
}
