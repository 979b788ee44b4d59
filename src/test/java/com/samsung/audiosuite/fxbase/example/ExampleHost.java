/*
 * Test helpers that play the host and the platform for the example plug-in, plus one runnable
 * demo. Tests call installPresets first, then startService to activate instances. They then call
 * openScreen to show one instance and processor to read back the commands its processor got.
 * startService and openScreen idle the main looper before returning, so callers see the finished
 * state.
 */
package com.samsung.audiosuite.fxbase.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.jam.widgets.Knob;
import com.samsung.android.sdk.professionalaudio.SapaProcessor;
import com.samsung.android.sdk.professionalaudio.app.SapaApp;
import com.samsung.android.sdk.professionalaudio.app.SapaAppInfo;
import com.samsung.audiosuite.fxbase.FxBaseService;
import com.samsung.audiosuite.fxbase.presets.PresetProvider;
import com.samsung.audiosuite.fxbase.presets.PresetStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part for the example plug-in under Robolectric, as the SAPA host and Android play it.
 * Run alone (mvn -q test -Dtest=ExampleHost), it activates one instance, opens its screen and
 * prints what the processor got and what the widgets show.
 */
@RunWith( RobolectricTestRunner.class )
public class ExampleHost
{
	/**
	 * Its values give the knobs 50 and 25 and leave bypass off.
	 */
	public static final String DEFAULT_PRESET =
		"{\"gain\":\"0.5\",\"tone\":\"0.25\",\"bypass_on\":\"0.0\"}";


	/**
	 * Registers the example's preset provider, with DEFAULT_PRESET as its default preset.
	 */
	public static void installPresets()
	{
		// Registers the provider under ExampleService.AUTHORITY, the authority every PresetStore
		// here is built from. Each test class's setUp calls this before starting the service.
		Robolectric.setupContentProvider( PresetProvider.class, ExampleService.AUTHORITY );
		addPreset( "default", DEFAULT_PRESET, 1 );
	}


	public static void addPreset( String name, String preset, int isDefault )
	{
		ContentValues values = new ContentValues();
		values.put( "preset_name", name );
		values.put( "preset_data", preset );
		values.put( "preset_default", isDefault );
		RuntimeEnvironment.getApplication().getContentResolver()
			.insert( new PresetStore( ExampleService.AUTHORITY ).getContentUri(), values );
	}


	public static SapaAppInfo info( String instanceId )
	{
		// Every instance shares the one package name and differs only by its id.
		return new SapaAppInfo( new SapaApp( "com.samsung.audiosuite.fxbase", instanceId ) );
	}


	/**
	 * The intent that the host sends for an instance: state 1 activates it, 2 deactivates it.
	 */
	public static Intent intent( SapaAppInfo info, int state )
	{
		// putInto writes the info and the state into an intent aimed at ExampleService.
		return info.putInto( new Intent( RuntimeEnvironment.getApplication(),
										 ExampleService.class ), state );
	}


	/**
	 * Starts the service with an activation intent for each instance, lets the host connection
	 * come up and answers the screen's bindService with the service's binder.
	 */
	public static ServiceController<ExampleService> startService( String... instanceIds )
	{
		ServiceController<ExampleService> controller =
			Robolectric.buildService( ExampleService.class ).create();

		for ( String instanceId : instanceIds ) {
			// Every activation here uses start id 1.
			controller.withIntent( intent( info( instanceId ), 1 ) ).startCommand( 0, 1 );
		}

		// Lets the host connection come up and the queued activations finish, so the instances
		// exist on return.
		shadowOf( Looper.getMainLooper() ).idle();
		Application application = RuntimeEnvironment.getApplication();
		// Robolectric answers bindService for ExampleService with this binder, so a screen opened
		// later binds to this very service.
		shadowOf( application ).setComponentNameAndServiceForBindService(
			new ComponentName( application, ExampleService.class ), controller.get().onBind( null ) );
		return controller;
	}


	public static ActivityController<ExampleActivity> openScreen( String instanceId )
	{
		// The screen is started with the same activation intent the host sends the service, which
		// tells it which instance to show.
		ActivityController<ExampleActivity> controller = Robolectric
			.buildActivity( ExampleActivity.class, intent( info( instanceId ), 1 ) ).setup();
		// Runs what the screen posted while binding and setting up.
		shadowOf( Looper.getMainLooper() ).idle();
		return controller;
	}


	public static SapaProcessor processor( FxBaseService service, String instanceId )
		throws Exception
	{
		// Reads the processor from the host's active app info for that instance.
		return service.getAppService().getActiveApp( info( instanceId ).getApp() ).getProcessor();
	}


	@Test
	public void run() throws Exception
	{
		installPresets();
		ExampleService service = startService( "example-1" ).get();
		ExampleActivity screen = openScreen( "example-1" ).get();

		// Lists every command since activation, with loadfx first.
		for ( String command : processor( service, "example-1" ).getCommands() ) {
			System.out.println( "processor got: " + command );
		}

		for ( Knob knob : new Knob[]{ screen.gain, screen.tone, screen.bypass } ) {
			// Progress divided by 100 gives back each knob's value, so 50 prints 0.5.
			System.out.println( "widget " + knob.getName() + ": " + knob.getProgress() / 100f );
		}

		System.out.println( "bypass toggle checked: " + screen.bypassToggle.isChecked() );
	}
}
