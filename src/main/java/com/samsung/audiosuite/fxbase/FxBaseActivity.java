/*
 * Base activity for plugin UIs. It binds to a service subclass, follows the active effect instance
 * through an FxInstanceManager, and keeps a list of parameter widgets in step with that instance
 * in both directions. onCreate passes the instance id from the launch intent to the manager,
 * registers a local preset broadcast receiver and binds the service. onPostCreate gathers widgets
 * from the WidgetProvider made by createUiProvider and attaches one shared change listener, so
 * user edits go to FxInstance.setParameter. Instance callbacks push values back to the widgets
 * through applyWidgetValue on the UI thread. When the active instance changes,
 * onInstanceWillChange saves the old preset and state, then reloads every parameter into the
 * widgets, with a crossfade when one instance replaces another.
 */
package com.samsung.audiosuite.fxbase;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.jam.widgets.FloatingWidget;
import com.jam.widgets.Knob;
import com.jam.widgets.ParameterWidget;
import com.jam.widgets.SMechanicalToggleButton;
import com.jam.widgets.toast.ToastHelper;
import com.samsung.android.jamutilities.dialogs.InvalidApplicationRunDialog;
import com.samsung.android.jamutilities.helper.HelperDialog;
import com.samsung.android.jamutilities.jamactivity.JamActivity;
import com.samsung.android.sdk.professionalaudio.app.SapaAppInfo;
import com.samsung.audiosuite.fxbase.presets.PresetDialogs;
import com.samsung.audiosuite.fxbase.presets.PresetStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This activity class can be used to implement UIs needed for the sound generator and effect plugins.
 */
public abstract class FxBaseActivity
	extends JamActivity
	implements WidgetProvider, FxInstance.FxInstanceListener, FxInstanceManager.InstanceListener
{
	/**
	 * Set in onCreate; hideKeyboard uses its window token and clears its focus, so it must exist
	 * before any focus loss, fade or help request.
	 */
	protected View contentView;
	/**
	 * Comes from the provider's findBypassView; syncBypassToggle casts it to Checkable, and it
	 * only gets a check listener if it is an SMechanicalToggleButton or a CompoundButton.
	 */
	private View bypassToggle;
	/**
	 * The provider's main widget; it is added to widgets, and syncBypassToggle compares against it
	 * so that its value drives the toggle's checked state.
	 */
	private ParameterWidget bypassWidget;
	/**
	 * Cached in onPostCreate and returned as is by getFloatingWidget, so it stays null before
	 * then.
	 */
	private FloatingWidget floatingWidget;
	/**
	 * Created in onCreate; most WidgetProvider methods here forward to it, so they must not be
	 * called before onCreate.
	 */
	private WidgetProvider uiProvider;
	private HelperDialog helperDialog;
	private static final String logTag =
		"fxbase:j:" + FxBaseActivity.class.getSimpleName();
	/**
	 * Set in onServiceConnected and cleared on disconnect; the manager receives the same
	 * reference.
	 */
	private FxBaseService service;
	/**
	 * Result of bindService; onDestroy unbinds only when this is true.
	 */
	private boolean bound;
	/**
	 * Holds the active instance; this activity registers itself as a listener in onCreate and
	 * removes itself in onDestroy.
	 */
	private final FxInstanceManager instanceManager = new FxInstanceManager();
	/**
	 * Filled once in onPostCreate; findWidget searches it in order by parameter name, and
	 * loadConfig does nothing while it is empty.
	 */
	private final List<ParameterWidget> widgets = new ArrayList<>();
	/**
	 * Shared by every widget; the source widget's name tells which parameter changed.
	 */
	private ParameterWidget.ChangeValueListener changeListener = new ParameterWidget.ChangeValueListener()
	{
		@Override
		public void onChangeFinished()
		{
		}

		@Override
		public void onValueChanged( ParameterWidget source, String value )
		{
			FxInstance instance = instanceManager.getInstance();

			if ( instance == null ) {
				Log.e( logTag, "No active instance. Cannot change parameter!" );
				return;
			}

			final String paramName = source.getName();

			// A widget with an empty name is not bound to a parameter, so only the subclass hook
			// runs and nothing is sent to the instance.
			if ( paramName.length() == 0 ) {
				onWidgetChanged( source, value );
				return;
			}

			// Writes only on a real change: if the instance already holds "0.5" and the widget
			// reports "0.5", neither setParameter nor onWidgetChanged runs.
			if ( !value.equals( instance.getParameter( paramName ) ) ) {
				instance.setParameter( source.getName(), value );
				onWidgetChanged( source, value );
			}
		}
	};


	/**
	 * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy, so it only
	 * sees broadcasts from inside this app process.
	 */
	private BroadcastReceiver presetReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			String action = intent.getAction();
			Log.d( logTag, "Received " + action + " intent" );

			if ( "com.samsung.android.jam.gen.BROADCAST_ACTION".equals( action ) ) {
				final String instanceId = intent
					.getStringExtra( "com.samsung.android.jam.gen.DEVICE_ID" );

				final String presetString = intent
					.getStringExtra( "com.samsung.android.jam.gen.STATUS" );

				// A missing or empty preset extra is logged and ignored.
				if (presetString != null && !presetString.isEmpty()) {
					final FxInstance instance = instanceManager.getInstance();

					if ( instance == null ) {
						Log.e( logTag, "Cannot change preset. No active instance!" );
						return;
					}

					// Broadcasts for other instance ids are dropped; only the active instance
					// loads the preset string.
					if ( instance.getAppInfo().getApp().getInstanceId().equals( instanceId ) ) {
						instance.loadPreset( presetString );
					}
				} else {
					Log.w(logTag, "Cannot change preset. Preset string is empty");
				}
			}

		}
	};

	/**
	 * Bridges the bound service to the instance manager.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected( ComponentName className, IBinder service )
		{
			Log.d( logTag, "onServiceConnected" );
			// The cast holds because FxBaseService.onBind returns a LocalBinder, which is
			// reachable through the binder object only for an in-process binding.
			FxBaseActivity.this.service = ( ( FxBaseService.LocalBinder ) service )
				.getService();
			instanceManager.setService( FxBaseActivity.this.service );

			// With no active instance after the service is set, an error dialog is shown and
			// onServiceReady is not called.
			if ( instanceManager.getInstance() == null ) {
				new InvalidApplicationRunDialog().show( getFragmentManager()
					.beginTransaction(), "error_dialog" );
			} else {
				getFloatingController().setSapaAppService( FxBaseActivity.this.service.getAppService() );
				onServiceReady();
			}
		}

		@Override
		public void onServiceDisconnected( ComponentName className )
		{
			Log.d( logTag, "onServiceDisconnected" );
			// Cleared until the service connects again. The binding stays until onDestroy unbinds it.
			FxBaseActivity.this.service = null;
		}
	};


	public FxInstanceManager getInstanceManager()
	{
		return instanceManager;
	}


	/**
	 * Override this method to save state when the active instance is switched away from.
	 *
	 * @param out bundle to save parameters on, will be loaded with onRestoreState
	 */
	protected void onPrepareUi( @SuppressWarnings("UnusedParameters") Bundle out )
	{
	}


	/**
	 * Override this method to restore state when the instance configuration is loaded.
	 *
	 * @param in bundle to read parameters from
	 */
	protected void onRestoreState( @SuppressWarnings("UnusedParameters") Bundle in )
	{
	}


	/**
	 * Implement this in your actual activity class to create an instance of the generator's user
	 * interface provider class. This gives you a chance to map generator parameters to widgets
	 * and make them visible in the application running in the foreground.
	 *
	 * @return widget provider instance
	 */
	protected abstract WidgetProvider createUiProvider();


	/**
	 * Callback function that gets called whenever the user interacts with the UI. It can be used to
	 * perform tasks not related to updating preset parameters, because parameter updates are being
	 * handled internally.
	 *
	 * @param component affected component
	 * @param value     new value
	 */
	protected void onWidgetChanged( @SuppressWarnings("UnusedParameters") ParameterWidget component,
									@SuppressWarnings("UnusedParameters") String value )
	{
	}


	/**
	 * This is the point when you can setup instances in case you want to extend this class.
	 */
	protected void onServiceReady()
	{
	}


	/**
	 * Implement this method to return the service class that implements this generator plugin's
	 * background service.
	 *
	 * @return service class
	 */
	protected abstract Class<? extends FxBaseService> getServiceClass();


	/**
	 * @return the content menu resource. Default is <B>R.menu.actionbar_options</B>
	 */
	protected int getMenuRes()
	{
		return R.menu.actionbar_options;
	}


	/**
	 * Called on window focus loss, before each instance switch and fade, and before help is shown.
	 */
	protected void hideKeyboard()
	{
		InputMethodManager im = ( ( InputMethodManager ) getSystemService(
			Context.INPUT_METHOD_SERVICE ) );
		im.hideSoftInputFromWindow( contentView.getWindowToken(), 0 );
		contentView.clearFocus();
	}


	@Override
	public void onKilled( final FxInstance instance )
	{
		// Posted to the UI thread because it shows a toast and finishes the activity, and the
		// instance callback may arrive on another thread.
		runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				String message = String.format(
					FxBaseActivity.this.getResources()
						.getString( R.string.generator_service_sapaprocessor_killed ),
					instance.getAppInfo().getApp().getInstanceId() );

				ToastHelper.show( FxBaseActivity.this, message,
								  Toast.LENGTH_LONG );
				finish();
			}
		} );
	}


	@Override
	public void onActionAdded( FxInstance instance, FxBaseTask task )
	{
	}


	@Override
	public void onInstanceChanged( FxInstance old, FxInstance current )
	{
	}


	@Override
	public void onParameterChanged( FxInstance instance, final String name, final String value )
	{
		// Instance-side changes reach the widgets here; the work runs on the UI thread because
		// widgets are views.
		runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				Log.d( logTag, "onParameterChanged: " + name + " val: " + value );
				ParameterWidget component = findWidget( name );

				if ( component != null ) {
					applyWidgetValue( component, value );
				} else {
					Log.e( logTag,
						   String.format( "Cannot set %s parameter. Widget not found!", name ) );
				}
			}
		} );
	}


	/**
	 * Needs uiProvider and an active instance; passes the instance id, its current serialized
	 * preset and the store, with 0 where the save dialog passes 1.
	 */
	public void showLoadPresetDialog()
	{
		FxInstance instance = instanceManager.getInstance();

		if ( instance == null ) {
			Log.e( logTag, "Cannot show load preset dialog. No active instance!" );
			return;
		}

		String instanceId = instance.getAppInfo().getApp().getInstanceId();
		PresetStore store = uiProvider.getPresetStore();
		PresetDialogs.show( getFragmentManager(), 0, instanceId,
							instance.serializePreset(), store );
	}


	public void showSavePresetDialog()
	{
		FxInstance instance = instanceManager.getInstance();

		if ( instance == null ) {
			Log.e( logTag, "Cannot show load preset dialog. No active instance!" );
			return;
		}

		String instanceId = instance.getAppInfo().getApp().getInstanceId();
		PresetStore store = uiProvider.getPresetStore();
		PresetDialogs.show( getFragmentManager(), 1, instanceId,
							instance.serializePreset(), store );
	}


	/**
	 * Only Knob widgets show their value; other widget types are skipped.
	 */
	public void showParameterValues()
	{
		for ( ParameterWidget component : widgets ) {
			if ( component instanceof Knob ) {
				( ( Knob ) component ).showValue();
			}
		}
	}

	/**
	 * Applies only when both bypass views exist and the component is the main widget; other
	 * widgets leave the toggle alone.
	 */
	private void syncBypassToggle( ParameterWidget component, String value )
	{
		if ( bypassWidget != null && bypassToggle != null && component.equals(
			bypassWidget ) ) {
			// String.valueOf(1f) is "1.0", so only the exact string "1.0" checks the toggle; "1"
			// or "1.00" leave it unchecked.
			boolean active = value.equals( String.valueOf( 1f ) );
			Checkable bp = ( Checkable ) bypassToggle;


			// Setting the toggle would fire its check listener, which calls setBypass; the
			// comparison keeps a value that already matches from doing so.
			if ( bp.isChecked() != active ) {
				bp.setChecked( active );
			}
		}
	}


	/**
	 * Shared by onParameterChanged and loadConfig: sets the widget first, then informs the
	 * subclass, then mirrors a main-widget value onto the bypass toggle.
	 */
	private void applyWidgetValue( ParameterWidget component, String value )
	{
		component.setValue( value );
		onWidgetChanged( component, value );
		syncBypassToggle( component, value );
	}


	/**
	 * Order matters: uiProvider must exist before getHelpXmlRes forwards to it. activateFromIntent
	 * runs before bindService, so the manager already has the intent's instance id when
	 * onServiceConnected hands it the service.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		Log.d( logTag, "onCreate()" );
		contentView = findViewById( android.R.id.content );
		getInstanceManager().addListener( this );
		uiProvider = createUiProvider();
		int helpRes = getHelpXmlRes();

		// The provider returns 0 for no help resource, and the library's default help XML is used
		// instead.
		if ( helpRes == 0 ) {
			helpRes = R.xml.help;
		}

		helperDialog = new HelperDialog( this, helpRes );

		LocalBroadcastManager.getInstance( this )
			.registerReceiver( presetReceiver,
							   new IntentFilter( "com.samsung.android.jam.gen.BROADCAST_ACTION" ) );

		activateFromIntent( getIntent() );

				/* start background service */
		bound = bindService( createServiceIntent(), serviceConnection, Context.BIND_AUTO_CREATE );
		if ( !bound ) {
			Log.w( logTag, "Could not connect Service" );
		}
	}


	/**
	 * Inflates the subclass menu, then the help menu, then an optional extra menu (0 means none).
	 */
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate( getMenuRes(), menu );

		inflater.inflate( R.menu.help, menu );
		int extraMenuRes = getExtraMenuRes();

		if ( extraMenuRes != 0 ) {
			inflater.inflate( extraMenuRes, menu );
		}

		for ( int i = 0; i < menu.size(); i++ ) {
			MenuItem item = menu.getItem( i );

			if ( item.getItemId() == R.id.menu_item_help ) {
				View view = item.getActionView();

				if ( view != null ) {
					// A help item shown as an action view does not go through
					// onOptionsItemSelected, so its view gets its own click listener.
					view.setOnClickListener( new View.OnClickListener()
					{
						@Override
						public void onClick( View view )
						{
							displayHelp( view );
						}
					} );
				}
			}
		}

		return true;
	}


	@Override
	protected void onDestroy()
	{
		Log.d( logTag, "onDestroy()" );
		LocalBroadcastManager.getInstance( this ).unregisterReceiver( presetReceiver );

		// Unbinding happens whenever binding succeeded, also before connection and after
		// disconnection.
		if ( bound ) {
			unbindService( serviceConnection );
		}

		// Clears the manager's preset and stops listening only after unbinding, so the activity
		// gets no further instance callbacks once it is destroyed.
		instanceManager.clearPreset();
		instanceManager.removeListener( this );
		super.onDestroy();
	}


	@Override
	protected void onNewIntent( Intent intent )
	{
		super.onNewIntent( intent );
		Log.d( logTag, "Handling new intent: " + intent );
		// setIntent makes getIntent return the new intent; activateFromIntent then points the
		// manager at the instance id it carries.
		setIntent( intent );
		activateFromIntent( intent );
	}


	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		if ( item.getItemId() == R.id.menu_item_show_values ) {
			showParameterValues();
		} else if ( item.getItemId() == R.id.menu_item_licence ) {
			int licenceRes = getLicenceRes();

			// A licence resource of 0 from the provider falls back to the library's licence
			// string.
			if ( licenceRes == 0 ) {
				licenceRes = R.string.licence;
			}

			displayLicenceInfo( licenceRes );
		} else if ( item.getItemId() == R.id.menu_item_presets_load ) {
			showLoadPresetDialog();
		} else if ( item.getItemId() == R.id.menu_item_presets_save ) {
			showSavePresetDialog();
		} else {
			super.onOptionsItemSelected( item );
		}

		// Returns true for every item, including those passed to super.
		return true;
	}


	@Override
	protected void onPause()
	{
		Log.d( logTag, "onPause()" );
		FxInstance instance = instanceManager.getInstance();

		if ( instance != null ) {
			// Stores the active instance's preset each time the activity leaves the foreground.
			instance.savePreset();
		}

		super.onPause();
	}


	/**
	 * Runs after the subclass's onCreate has built the views, so the provider can find widgets in
	 * the decor view.
	 */
	@Override
	protected void onPostCreate( Bundle savedInstanceState )
	{
		super.onPostCreate( savedInstanceState );
		Log.d( logTag, "onPostCreate()" );
		View rootView = getWindow().getDecorView();
		widgets.addAll( getWidgets( rootView ) );
		bypassToggle = findBypassView( rootView );
		bypassWidget = findMainWidget( rootView );
		floatingWidget = uiProvider.getFloatingWidget( this );

		// The main and floating widgets are appended after the provider's list, so findWidget
		// prefers a provider widget when two share a name.
		if ( bypassWidget != null ) {
			widgets.add( bypassWidget );
		}

		if ( floatingWidget != null ) {
			widgets.add( floatingWidget );
			invalidateOptionsMenu();
		}

		if ( bypassToggle != null ) {
			// User taps on the bypass toggle go straight to FxInstance.setBypass; with no active
			// instance the tap is only logged.
			CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
				{
					Log.d( logTag,
						   "Bypass " + ( isChecked ? "active" : "inactive" ) );
					FxInstance instance = getInstanceManager().getInstance();

					if ( instance == null ) {
						Log.e( logTag, "Cannot change bypass state. No active instance!" );
						return;
					}

					instance.setBypass( isChecked );
				}
			};

			// SMechanicalToggleButton is tested first; a view of any other type gets no listener
			// and only reflects values via syncBypassToggle.
			if ( bypassToggle instanceof SMechanicalToggleButton ) {
				( ( SMechanicalToggleButton ) bypassToggle )
					.setOnCheckedChangeListener( listener );
			} else if ( bypassToggle instanceof CompoundButton ) {
				( ( CompoundButton ) bypassToggle ).setOnCheckedChangeListener( listener );
			}
		}

		// Attach listeners
		for ( ParameterWidget component : widgets ) {
			component.setChangeValueListener( changeListener );
		}

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream( AudioManager.STREAM_MUSIC );
	}


	@Override
	public void onWindowFocusChanged( boolean hasFocus )
	{
		if ( !hasFocus ) {
			hideKeyboard();
		}

		super.onWindowFocusChanged( hasFocus );
	}


	/**
	 * An intent without SapaAppInfo clears the manager's preset; otherwise the instance id is
	 * passed to it.
	 */
	private void activateFromIntent( Intent intent )
	{
		SapaAppInfo info = SapaAppInfo.getAppInfo( intent );

		if ( info == null ) {
			instanceManager.clearPreset();
			return;
		}

		String instanceId = info.getApp().getInstanceId();

		instanceManager.setPreset( instanceId );
	}


	/**
	 * Linear scan with equals; the first match wins, and null means no widget carries that
	 * parameter name.
	 */
	private ParameterWidget findWidget( String paramName )
	{
		ParameterWidget foundWidget = null;

		for ( ParameterWidget widget : widgets ) {
			if ( widget.getName().equals( paramName ) ) {
				foundWidget = widget;
				break;
			}
		}

		return foundWidget;
	}


	/**
	 * AnimatorSet.setDuration applies 200 ms to each child, so the fade-out and fade-in take about
	 * 400 ms in total.
	 */
	private void crossfadeView()
	{
		final View v = getWindow().getDecorView();
		final AnimatorSet clearAnimatorSet = new AnimatorSet();

		/* Fade out, reload the controls, then fade back in. */
		final ObjectAnimator fadeAnimator =
			ObjectAnimator.ofFloat( v, View.ALPHA, 1f, 0f );
		final ObjectAnimator reverseFadeAnimator =
			ObjectAnimator.ofFloat( v, View.ALPHA, 0f, 1f );

		fadeAnimator.addListener( new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationCancel( Animator animator )
			{
			}


			@Override
			public void onAnimationEnd( Animator animator )
			{
				// Reloads at the end of the fade-out, while the window is fully transparent, so
				// the jump to new values is not seen.
				getFloatingController().reloadView();
				loadConfig();
			}


			@Override
			public void onAnimationRepeat( Animator animator )
			{
			}


			@Override
			public void onAnimationStart( Animator animator )
			{
				hideKeyboard();
			}
		} );

		clearAnimatorSet.playSequentially( fadeAnimator, reverseFadeAnimator );
		clearAnimatorSet.setDuration( 200 );
		clearAnimatorSet.start();
	}


	/**
	 * Restores subclass state from the instance configuration first, then pushes each stored
	 * parameter into its widget; parameters without a widget are logged.
	 */
	private void loadConfig()
	{
		FxInstance instance = getInstanceManager().getInstance();

		if ( instance == null ) {
			Log.e( logTag, "Cannot load config. No active instance!" );
			return;
		}

		if ( widgets.isEmpty() ) {
			Log.e( logTag, "Cannot load config. Widgets are not yet initialized!" );
			return;
		}

		onRestoreState( instance.getConfiguration() );

		for ( Map.Entry<String, String> entry : instance.getParameters().entrySet() ) {
			final String paramName = entry.getKey();
			final String paramValue = entry.getValue();
			ParameterWidget component = findWidget( paramName );

			if ( component != null ) {
				applyWidgetValue( component, paramValue );
			} else {
				Log.e( logTag,
					   String.format( "Cannot set %s parameter. Widget not found!", paramName ) );
			}
		}
	}


	private Intent createServiceIntent()
	{
		return new Intent( FxBaseActivity.this, getServiceClass() );
	}

	/**
	 * Returns the widget cached in onPostCreate rather than asking uiProvider again; the context
	 * is not used.
	 */
	@Override
	public synchronized FloatingWidget getFloatingWidget(Context context)
	{
		return this.floatingWidget;
	}

	/**
	 * These WidgetProvider methods forward to uiProvider and are valid only after onCreate has
	 * created it.
	 */
	@Override
	public List<ParameterWidget> getWidgets( View view )
	{
		return uiProvider.getWidgets( view );
	}


	@Override
	public View findBypassView( View view )
	{
		return uiProvider.findBypassView( view );
	}


	@Override
	public ParameterWidget findMainWidget( View view )
	{
		return uiProvider.findMainWidget( view );
	}


	@Override
	public int getHelpXmlRes()
	{
		return uiProvider.getHelpXmlRes();
	}


	/**
	 * Hides the keyboard first so the help overlay is not covered by it.
	 */
	public void displayHelp( View view )
	{
		hideKeyboard();
		helperDialog.showHelperView( getWindow(), view );
	}


	@Override
	public int getExtraMenuRes()
	{
		return uiProvider.getExtraMenuRes();
	}


	@Override
	public int getLicenceRes()
	{
		return uiProvider.getLicenceRes();
	}


	@Override
	public PresetStore getPresetStore()
	{
		return uiProvider.getPresetStore();
	}


	/**
	 * Cases: old null and current set loads the config at once; both set crossfades; old set and
	 * current null only saves and detaches the old one.
	 */
	@Override
	public void onInstanceWillChange( FxInstance old, FxInstance current )
	{
		if ( old != null ) {
			old.savePreset();
			// Detaches before the new instance is attached, so parameter callbacks from the old
			// instance stop reaching the widgets.
			old.removeListener( this );

			// Save
			onPrepareUi( old.getConfiguration() );
		}

		if ( current != null ) {
			// Current not null, register observer
			current.addListener( FxBaseActivity.this );
		}

		hideKeyboard();

		if ( old != null && current != null ) {
			// Switching from one instance to another:
			crossfadeView();
		} else if ( old == null ) {
			// First instance activated:
			loadConfig();
		}
	}
}
