/*
 * Stand-in for the plug-in's connection to the SAPA host app. There is one host per process: its
 * active apps, keyed by instance id, are shared by every SapaAppService. connect() reports the
 * connection later on the main looper, as a bound service does.
 */
package com.samsung.android.sdk.professionalaudio.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SapaAppService
{
	private static final Map<String, SapaAppInfo> activeApps = new ConcurrentHashMap<>();
	private final List<SapaServiceConnectListener> connectionListeners = new CopyOnWriteArrayList<>();
	private final List<SapaAppStateListener> stateListeners = new CopyOnWriteArrayList<>();
	private SapaActionDefinerInterface actionDefiner;
	private volatile boolean connected;


	public SapaAppService( Context context )
	{
	}


	public void addConnectionListener( SapaServiceConnectListener listener )
	{
		connectionListeners.add( listener );
	}


	public void setActionDefiner( SapaActionDefinerInterface actionDefiner )
	{
		this.actionDefiner = actionDefiner;
	}


	public void connect()
	{
		new Handler( Looper.getMainLooper() ).post( new Runnable()
		{
			@Override
			public void run()
			{
				connected = true;

				for ( SapaServiceConnectListener listener : connectionListeners ) {
					listener.onServiceConnected();
				}
			}
		} );
	}


	public void disconnect()
	{
		connected = false;
	}


	/**
	 * Host side: the host app went away.
	 */
	public void dropConnection()
	{
		connected = false;

		for ( SapaServiceConnectListener listener : connectionListeners ) {
			listener.onServiceDisconnected();
		}
	}


	private void checkConnection() throws SapaConnectionNotSetException
	{
		if ( !connected ) {
			throw new SapaConnectionNotSetException();
		}
	}


	public void addActiveApp( SapaAppInfo info ) throws SapaConnectionNotSetException
	{
		checkConnection();
		activeApps.put( info.getApp().getInstanceId(), info );
	}


	public void removeFromActiveApps( SapaApp app ) throws SapaConnectionNotSetException
	{
		checkConnection();
		activeApps.remove( app.getInstanceId() );
	}


	/**
	 * Keeps the new info of an active app and tells the app state listeners.
	 */
	public void changeAppInfo( SapaAppInfo info ) throws SapaConnectionNotSetException
	{
		checkConnection();

		if ( activeApps.replace( info.getApp().getInstanceId(), info ) == null ) {
			return;
		}

		for ( SapaAppStateListener listener : stateListeners ) {
			listener.onAppChanged( info.getApp() );
		}
	}


	/**
	 * @return the active app's info, or null when that app is not active
	 */
	public SapaAppInfo getActiveApp( SapaApp app ) throws SapaConnectionNotSetException
	{
		checkConnection();
		return activeApps.get( app.getInstanceId() );
	}


	public void addAppStateListener( SapaAppStateListener listener )
	{
		stateListeners.add( listener );
	}


	public void removeAppStateListener( SapaAppStateListener listener )
	{
		stateListeners.remove( listener );
	}


	/**
	 * Host side: runs an app's action, as the plug-in defines it.
	 */
	public void runAction( SapaApp app, String actionName )
	{
		actionDefiner.getActionDefinition( app, actionName ).run();
	}
}
