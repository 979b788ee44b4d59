/*
 * Stand-in for the SAPA host's description of one plug-in instance: the app, its configuration,
 * its actions and the processor that serves it. The host hands it to the plug-in in an intent,
 * together with a state: 1 activates the instance, 2 deactivates it.
 */
package com.samsung.android.sdk.professionalaudio.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.samsung.android.sdk.professionalaudio.SapaProcessor;

public class SapaAppInfo
{
	private static final String EXTRA_PACKAGE = "sapa.app.package";
	private static final String EXTRA_INSTANCE_ID = "sapa.app.instance_id";
	private static final String EXTRA_CONFIGURATION = "sapa.app.configuration";
	private static final String EXTRA_STATE = "sapa.app.state";
	private final SapaApp app;
	private Bundle configuration;
	private SparseArray<SapaActionInfo> actions = new SparseArray<>();
	private SapaProcessor processor;


	public SapaAppInfo( SapaApp app )
	{
		this.app = app;
	}


	/**
	 * @return the app info in the intent, or null when it holds none
	 */
	public static SapaAppInfo getAppInfo( Intent intent )
	{
		SapaApp app = getApp( intent );

		if ( app == null ) {
			return null;
		}

		SapaAppInfo info = new SapaAppInfo( app );
		info.configuration = intent.getBundleExtra( EXTRA_CONFIGURATION );
		return info;
	}


	public static int getState( Intent intent )
	{
		return intent == null ? 0 : intent.getIntExtra( EXTRA_STATE, 0 );
	}


	public static SapaApp getApp( Intent intent )
	{
		if ( intent == null || intent.getStringExtra( EXTRA_INSTANCE_ID ) == null ) {
			return null;
		}

		return new SapaApp( intent.getStringExtra( EXTRA_PACKAGE ),
							intent.getStringExtra( EXTRA_INSTANCE_ID ) );
	}


	/**
	 * Host side: puts this app, its configuration and the state into the intent.
	 */
	public Intent putInto( Intent intent, int state )
	{
		return intent.putExtra( EXTRA_PACKAGE, app.getPackageName() )
			.putExtra( EXTRA_INSTANCE_ID, app.getInstanceId() )
			.putExtra( EXTRA_CONFIGURATION, configuration )
			.putExtra( EXTRA_STATE, state );
	}


	public SapaApp getApp()
	{
		return app;
	}


	public Bundle getConfiguration()
	{
		return configuration;
	}


	public void setConfiguration( Bundle configuration )
	{
		this.configuration = configuration;
	}


	public void setActions( SparseArray<SapaActionInfo> actions )
	{
		this.actions = actions;
	}


	/**
	 * @return the action of that name, or null
	 */
	public SapaActionInfo getActionInfo( String name )
	{
		for ( int i = 0; i < actions.size(); i++ ) {
			if ( actions.valueAt( i ).getName().equals( name ) ) {
				return actions.valueAt( i );
			}
		}

		return null;
	}


	public void setPortFromSapaProcessor( SapaProcessor processor )
	{
		this.processor = processor;
	}


	/**
	 * Host side: the processor whose port this app uses.
	 */
	public SapaProcessor getProcessor()
	{
		return processor;
	}
}
