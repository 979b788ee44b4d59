/*
 * Stand-in for the SAPA host's name of one plug-in instance: its package and instance id.
 */
package com.samsung.android.sdk.professionalaudio.app;

public class SapaApp
{
	private final String packageName;
	private final String instanceId;


	public SapaApp( String packageName, String instanceId )
	{
		this.packageName = packageName;
		this.instanceId = instanceId;
	}


	public String getInstanceId()
	{
		return instanceId;
	}


	public String getPackageName()
	{
		return packageName;
	}
}
