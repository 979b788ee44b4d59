/*
 * Stand-in for an action that the SAPA host offers for an active app.
 */
package com.samsung.android.sdk.professionalaudio.app;

public class SapaActionInfo
{
	private final String name;
	private boolean visible = true;


	public SapaActionInfo( String name, int icon, String packageName )
	{
		this.name = name;
	}


	String getName()
	{
		return name;
	}


	public void setVisible( boolean visible )
	{
		this.visible = visible;
	}


	/**
	 * Host side.
	 */
	public boolean isVisible()
	{
		return visible;
	}
}
