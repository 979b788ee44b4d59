/*
 * Background service that owns one FxInstance per app instance id, kept in a map guarded by the
 * service's monitor. onCreate builds the preset store, connects a SapaAppService with a connection
 * listener and action definer, and starts SapaService. onStartCommand turns state 1 into an
 * activation and state 2 into a deactivation. Activations that arrive before SapaAppService
 * connects are queued and replayed on connect. An activation builds the instance, gives it the
 * bypass tasks, starts it and restores its preset, rolling it back on any exception; activities
 * bind through LocalBinder to reach the service.
 */
package com.samsung.audiosuite.fxbase;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;
import android.util.ArrayMap;
import android.util.Log;

import com.samsung.android.sdk.professionalaudio.Sapa;
import com.samsung.android.sdk.professionalaudio.SapaService;
import com.samsung.android.sdk.professionalaudio.app.SapaActionDefinerInterface;
import com.samsung.android.sdk.professionalaudio.app.SapaApp;
import com.samsung.android.sdk.professionalaudio.app.SapaAppInfo;
import com.samsung.android.sdk.professionalaudio.app.SapaAppService;
import com.samsung.android.sdk.professionalaudio.app.SapaServiceConnectListener;
import com.samsung.audiosuite.fxbase.actions.BypassOffAction;
import com.samsung.audiosuite.fxbase.actions.BypassOnAction;
import com.samsung.audiosuite.fxbase.presets.PresetStore;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This service class can be used to implement the background services needed for the sound
 * generator and effect plugins.
 */
public abstract class FxBaseService
	extends Service
{
	private final String effectName;
	/**
	 * Keyed by instance id; reads and writes happen while holding the service monitor.
	 */
	private final ArrayMap<String, FxInstance> instances = new ArrayMap<>();
	/**
	 * SapaAppInfo received before SapaAppService connected; replayed and cleared by
	 * connectListener.
	 */
	private final ArrayList<SapaAppInfo> pendingInfos = new ArrayList<>();
	/**
	 * Set only once SapaAppService reports a connection; onStartCommand reads it to choose between
	 * activating now and queuing.
	 */
	private final AtomicBoolean connected = new AtomicBoolean( false );
	private InstanceListener listener;
	private SapaService sapaService;
	private SapaAppService appService;

	/**
	 * Looks up the instance under the lock, then asks it for the action's Runnable outside the
	 * lock.
	 */
	private SapaActionDefinerInterface actionDefiner = new SapaActionDefinerInterface()
	{
		@Override
		public Runnable getActionDefinition( SapaApp app, String action )
		{
			final FxInstance instance;

			synchronized ( FxBaseService.this ) {
				Log.d( "fxbase:j:FxBaseService", "getActionDefinition: id=" + app.getInstanceId() + " action="
					   + action );
				instance = instances.get( app.getInstanceId() );
			}

			return instance.getAction( action );
		}
	};
	private PresetStore presetStore;
	/**
	 * On connect, marks the service connected and activates every queued info in arrival order.
	 */
	private SapaServiceConnectListener connectListener = new SapaServiceConnectListener()
	{
		@Override
		public void onServiceConnected()
		{
			Log.d( "fxbase:j:FxBaseService", "SapaAppService connected" );
			connected.set( true );

			for ( SapaAppInfo info : pendingInfos ) {
				activateInstance( info );
			}

			pendingInfos.clear();
		}


		@Override
		public void onServiceDisconnected()
		{
			Log.d( "fxbase:j:FxBaseService", "SapaAppInfo disconnect" );
			boolean isEmpty;
			synchronized ( FxBaseService.this ) {
				isEmpty = instances.isEmpty();
			}

			// The service stops itself on disconnect only when no instances remain.
			if ( isEmpty ) {
				Log.d( "fxbase:j:FxBaseService", "No active instances. Stopping self." );
				stopSelf();
			}
		}
	};


	public FxBaseService( String effectName )
	{
		this.effectName = effectName;
	}


	/**
	 * Hook for subclasses to supply their own FxInstance type; called once per activation.
	 */
	protected FxInstance createInstance( FxBaseService service, SapaService sapaService,
										 SapaAppService appService, String effectName )
	{
		return new FxInstance( service, sapaService, appService, effectName );
	}


	/**
	 * Returns null for an unknown id.
	 */
	public synchronized FxInstance getInstance( String id )
	{
		return instances.get( id );
	}


	public abstract PresetStore createPresetStore();


	@Override
	public IBinder onBind( Intent intent )
	{
		return new LocalBinder();
	}


	@Override
	public void onCreate()
	{
		super.onCreate();
		presetStore = createPresetStore();
		Log.d( "fxbase:j:FxBaseService", "onCreate: packageName=" + getPackageName() );

		if ( sapaService == null ) {
			appService = new SapaAppService( this );
			appService.addConnectionListener( connectListener );
			appService.setActionDefiner( actionDefiner );
			appService.connect();
		}

		if ( sapaService == null ) {
			try {
				Sapa sapa = new Sapa();
				sapa.initialize( this );
				sapaService = new SapaService();

				if ( !sapaService.isStarted() ) {
					sapaService.start( 0 );
				}
			} catch (Exception e) {
				Log.e( "fxbase:j:FxBaseService", "onCreate error" );
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onDestroy()
	{
		Log.d( "fxbase:j:FxBaseService", "onDestroy" );

		releaseInstances();
		super.onDestroy();
	}


	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		int option;

		if ( intent == null ) {
			Log.d( "fxbase:j:FxBaseService", "intent is null" );
			super.onStartCommand( intent, flags, startId );
		}

		// State 1 activates the instance from the intent's app info, state 2 deactivates it, and
		// any other state does nothing.
		option = SapaAppInfo.getState( intent );
		Log.d( "fxbase:j:FxBaseService", "option=" + option );

		switch ( option ) {
			case 1:
				SapaAppInfo appInfo = SapaAppInfo.getAppInfo( intent );

				if ( appInfo == null ) {
					Log.d( "fxbase:j:FxBaseService", "SapaAppInfo is null" );
					break;
				}

				if ( connected.get() ) {
					activateInstance( appInfo );
				} else {
					queuePendingActivation( appInfo );
				}

				break;
			case 2:
				deactivateInstance( SapaAppInfo.getApp( intent ) );
				break;
		}

		// START_STICKY asks the system to restart the service after it is killed, and a restart
		// may deliver a null intent.
		return START_STICKY;
	}


	/**
	 * Adds a pair of bypass actions linked as each other's opposites; a subclass returning false
	 * from hasTasks gets no tasks.
	 */
	protected void addTasks( ArrayList<FxBaseTask> tasks )
	{
		if ( !hasTasks() ) {
			return;
		}

		BypassOffAction onToOff = new BypassOffAction( this );
		BypassOnAction offToOn = new BypassOnAction( this );
		onToOff.setOppositeAction( offToOn );
		offToOn.setOppositeAction( onToOff );
		tasks.add( onToOff );
		tasks.add( offToOn );
	}


	public SapaAppService getAppService()
	{
		return appService;
	}


	public boolean hasTasks()
	{
		return true;
	}


	/**
	 * Stop and release errors are only logged; the instance is still removed and the listener
	 * told.
	 */
	private synchronized void deactivateInstance( SapaApp app )
	{
		String id = app.getInstanceId();
		final FxInstance instance = instances.get( id );

		try {
			instance.stop();
			instance.release();
		} catch (Exception e) {
			Log.e( "fxbase:j:FxBaseService", "deactivate error" );
			e.printStackTrace();
		}

		instances.remove( id );

		if ( listener != null ) {
			listener.onInstanceDeactivated( id );
		}
	}


	private void queuePendingActivation( SapaAppInfo info )
	{
		Log.d( "fxbase:j:FxBaseService", "addPendingActivation: " + info.getApp().getInstanceId() );
		pendingInfos.add( info );
	}


	/**
	 * The instance is put in the map before setup, so the rollback through deactivateInstance can
	 * find it and remove it.
	 */
	private synchronized void activateInstance( SapaAppInfo appInfo )
	{
		Log.d( "fxbase:j:FxBaseService", "activate: " + appInfo.getApp().getInstanceId() );

		final FxInstance instance = createInstance( this, sapaService, appService, effectName );
		instances.put( appInfo.getApp().getInstanceId(), instance );

		try {
			ArrayList<FxBaseTask> tasks = new ArrayList<>();
			addTasks( tasks );
			instance.setup( appInfo, tasks );
			instance.start();
			instance.restorePreset();
		} catch (Exception e) {
			Log.e( "fxbase:j:FxBaseService", "activate error" );
			e.printStackTrace();
			deactivateInstance( appInfo.getApp() );
			return;
		}

		if ( listener != null ) {
			listener.onInstanceActivated( appInfo.getApp().getInstanceId() );
		}
	}


	/**
	 * Use this method to load default preset.
	 *
	 * @return empty string or default preset
	 */
	public String getDefaultPreset()
	{
		// Returns preset_data from the first row marked preset_default=1, or "" when no row
		// matches; the cursor is closed in every case.
		Cursor c = null;

		try {
			c = getContentResolver().query( presetStore.getContentUri(), null,
											"preset_default=1",
											new String[]{}, "preset_default DESC, preset_name ASC" );

			if ( c.moveToFirst() ) {
				return c.getString( c.getColumnIndex( "preset_data" ) );
			}
		} finally {
			if ( c != null ) {
				c.close();
			}
		}

		return "";
	}


	/**
	 * Stops and releases each instance, clears the map under the lock, then disconnects
	 * SapaAppService; one instance's failure does not stop the others.
	 */
	private void releaseInstances()
	{
		try {
			synchronized ( this ) {
				//Stop all instances.
				for ( final FxInstance instance : instances.values() ) {
					try {
						instance.stop();
						instance.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				//Cleanup all instances.
				instances.clear();
			}

			if ( appService != null ) {
				appService.disconnect();
				appService = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public interface InstanceListener
	{
		void onInstanceActivated( String instanceId );


		void onInstanceDeactivated( String instanceId );
	}


	/**
	 * isBinderAlive also requires SapaService to exist and be started.
	 */
	public class LocalBinder
		extends Binder
	{
		@Override
		public boolean isBinderAlive()
		{
			return super.isBinderAlive() && sapaService != null && sapaService.isStarted();
		}


		public FxBaseService getService()
		{
			return FxBaseService.this;
		}
	}
}
