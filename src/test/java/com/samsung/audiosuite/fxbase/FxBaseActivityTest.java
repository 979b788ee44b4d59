/*
 * Runs the plug-in screen under Robolectric against a started example service with two active
 * instances, fx1 and fx2, both loaded with the default preset. Each test opens the screen for one
 * instance through openScreen and then drives a widget, a menu, a dialog or a broadcast. It idles
 * the main looper so the queued work runs. It then checks the instance's parameters, the commands
 * its processor received and what the widgets show. setUp installs the preset provider before
 * starting the service, so activation finds a default preset to load.
 */
package com.samsung.audiosuite.fxbase;

import static com.samsung.audiosuite.fxbase.example.ExampleHost.info;
import static com.samsung.audiosuite.fxbase.example.ExampleHost.intent;
import static com.samsung.audiosuite.fxbase.example.ExampleHost.openScreen;
import static com.samsung.audiosuite.fxbase.example.ExampleHost.processor;
import static com.samsung.audiosuite.fxbase.example.ExampleHost.startService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.EditText;

import com.samsung.android.jamutilities.dialogs.InvalidApplicationRunDialog;
import com.samsung.android.sdk.professionalaudio.app.SapaAppInfo;
import com.samsung.audiosuite.fxbase.example.ExampleActivity;
import com.samsung.audiosuite.fxbase.example.ExampleHost;
import com.samsung.audiosuite.fxbase.example.ExampleService;
import com.samsung.audiosuite.fxbase.presets.PresetStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith( RobolectricTestRunner.class )
public class FxBaseActivityTest
{
	/**
	 * A second preset, whose gain of 0.9 shows on a 0–100 knob as 90.
	 */
	private static final String WARM = "{\"gain\":\"0.9\",\"tone\":\"0.1\",\"bypass_on\":\"0.0\"}";
	private FxBaseService service;


	@Before
	public void setUp()
	{
		ExampleHost.installPresets();
		// From here on fx1 and fx2 are both active, each with gain 0.5, tone 0.25 and bypass_on
		// 0.0.
		service = startService( "fx1", "fx2" ).get();
	}


	private static void idle()
	{
		// Robolectric's paused main looper runs posted work only when asked, so tests call this
		// after every step that posts.
		shadowOf( Looper.getMainLooper() ).idle();
	}


	private boolean sent( String command ) throws Exception
	{
		// Looks at fx1's processor only, over every command it got since activation.
		return processor( service, "fx1" ).getCommands().contains( command );
	}


	private static AlertDialog latestDialog()
	{
		return ( AlertDialog ) ShadowAlertDialog.getLatestDialog();
	}


	@Test
	public void screenShowsTheActiveInstanceValues()
	{
		ExampleActivity screen = openScreen( "fx1" ).get();
		// DEFAULT_PRESET's gain of 0.5 times the knob's maximum of 100 gives 50. Its tone of 0.25
		// gives 25.
		assertEquals( 50, screen.gain.getProgress() );
		assertEquals( 25, screen.tone.getProgress() );
		assertFalse( screen.bypassToggle.isChecked() );
	}


	@Test
	public void screenWithNoActiveInstanceShowsTheInvalidRunDialog()
	{
		// "nobody" was never activated, so the screen has no instance to show.
		ExampleActivity unknown = openScreen( "nobody" ).get();
		assertTrue( unknown.getFragmentManager()
						.findFragmentByTag( "error_dialog" ) instanceof InvalidApplicationRunDialog );

		// Built without an intent, so there is no instance info at all.
		ExampleActivity noInfo = Robolectric.buildActivity( ExampleActivity.class ).setup().get();
		idle();
		assertTrue( noInfo.getFragmentManager()
						.findFragmentByTag( "error_dialog" ) instanceof InvalidApplicationRunDialog );
		// Confirming the error dialog finishes the screen.
		latestDialog().getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		idle();
		assertTrue( noInfo.isFinishing() );
	}


	@Test
	public void userEditIsSentAndInstanceChangesShowOnTheWidgets() throws Exception
	{
		ExampleActivity screen = openScreen( "fx1" ).get();
		FxInstance instance = service.getInstance( "fx1" );

		// One key step on a SeekBar with a maximum of 100 is 5. Progress goes from 50 to 55, and
		// the knob reports 55/100 as "0.55".
		screen.gain.onKeyDown( KeyEvent.KEYCODE_DPAD_RIGHT,
							   new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT ) );
		assertEquals( "0.55", instance.getParameter( "gain" ) );
		assertTrue( sent( "setparam:gain:0.55" ) );

		// A change made on the instance itself reaches the widget: 0.8 becomes 80.
		instance.setParameter( "tone", "0.8" );
		assertEquals( 80, screen.tone.getProgress() );
	}


	@Test
	public void bypassToggleSetsBypassAndFollowsTheBypassValue() throws Exception
	{
		ExampleActivity screen = openScreen( "fx1" ).get();
		FxInstance instance = service.getInstance( "fx1" );

		screen.bypassToggle.performClick();
		// Bypass values are written as "1.0" and "0.0".
		assertEquals( "1.0", instance.getParameter( "bypass_on" ) );
		assertTrue( sent( "setparam:bypass_on:1.0" ) );

		instance.setParameter( "bypass_on", "0.0" );
		assertFalse( screen.bypassToggle.isChecked() );
		// The toggle checks only on the exact text "1.0". isBypassOn in the service test also
		// reads "1" as on.
		instance.setParameter( "bypass_on", "1" );
		assertFalse( screen.bypassToggle.isChecked() );
		instance.setParameter( "bypass_on", "1.0" );
		assertTrue( screen.bypassToggle.isChecked() );
	}


	@Test
	public void menuShowsValuesLicenceAndHelp()
	{
		ExampleActivity screen = openScreen( "fx1" ).get();

		shadowOf( screen ).clickMenuItem( R.id.menu_item_show_values );
		// Each value shown is a toast of the form name: value, such as gain: 0.5.
		assertEquals( 3, ShadowToast.shownToastCount() );
		assertTrue( ShadowToast.showedToast( "gain: 0.5" ) );

		shadowOf( screen ).clickMenuItem( R.id.menu_item_licence );
		// The licence item opens a dialog whose message is the licence string.
		assertEquals( screen.getString( R.string.licence ),
					  shadowOf( latestDialog() ).getMessage().toString() );

		// The help item's button stands in the action bar.
		screen.getWindow().getDecorView().findViewById( R.id.menu_item_help ).performClick();
		// The help dialog's text is checked by its opening words only.
		assertTrue( shadowOf( latestDialog() ).getMessage().toString().startsWith( "Turn a knob" ) );
	}


	@Test
	public void savePresetStoresTheCurrentPresetUnderTheTypedName()
	{
		ExampleActivity screen = openScreen( "fx1" ).get();
		// Save opens the presets dialog in mode 1 with fx1's current preset.
		shadowOf( screen ).clickMenuItem( R.id.menu_item_presets_save );
		idle();

		( ( EditText ) shadowOf( latestDialog() ).getView() ).setText( "mine" );
		// The dialog's view is the plain EditText for the name. Pressing Save inserts the row.
		latestDialog().getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		idle();

		// Looks the row up by name in the same provider the dialog wrote to.
		try ( Cursor c = screen.getContentResolver().query(
			new PresetStore( ExampleService.AUTHORITY ).getContentUri(), null, "preset_name=?",
			new String[]{ "mine" }, null ) ) {
			assertTrue( c.moveToFirst() );
			// The stored data is exactly fx1's serialized preset.
			assertEquals( service.getInstance( "fx1" ).serializePreset(),
						  c.getString( c.getColumnIndex( "preset_data" ) ) );
		}
	}


	@Test
	public void loadPresetGoesToTheActiveInstanceAndItsWidgets() throws Exception
	{
		// Not a default row, so fx1 keeps its default values until this preset is picked.
		ExampleHost.addPreset( "warm", WARM, 0 );
		ExampleActivity screen = openScreen( "fx1" ).get();
		shadowOf( screen ).clickMenuItem( R.id.menu_item_presets_load );
		idle();

		// Items are sorted by name, so index 0 is "default" and index 1 is "warm".
		shadowOf( latestDialog() ).clickOnItem( 1 );
		idle();
		assertEquals( "0.9", service.getInstance( "fx1" ).getParameter( "gain" ) );
		assertTrue( sent( "setparam:gain:0.9" ) );
		// The picked preset reaches the instance, its processor and the knob: 0.9 becomes 90.
		assertEquals( 90, screen.gain.getProgress() );
	}


	@Test
	public void presetBroadcastForAnotherInstanceOrEmptyChangesNothing()
	{
		ExampleActivity screen = openScreen( "fx1" ).get();

		// One broadcast names fx2 while the screen shows fx1. The other names fx1 with an empty
		// preset.
		for ( String[] extras : new String[][]{ { "fx2", WARM }, { "fx1", "" } } ) {
			LocalBroadcastManager.getInstance( screen ).sendBroadcast(
				new Intent( "com.samsung.android.jam.gen.BROADCAST_ACTION" )
					.putExtra( "com.samsung.android.jam.gen.DEVICE_ID", extras[ 0 ] )
					.putExtra( "com.samsung.android.jam.gen.STATUS", extras[ 1 ] ) );
			idle();
		}

		// Gain still at 0.5 on both instances shows that neither preset was loaded. Loading text
		// that does not parse would empty fx1's parameters, as the service test shows, and fx2 is
		// not reached through this screen.
		assertEquals( "0.5", service.getInstance( "fx1" ).getParameter( "gain" ) );
		assertEquals( "0.5", service.getInstance( "fx2" ).getParameter( "gain" ) );
		assertEquals( 50, screen.gain.getProgress() );
	}


	@Test
	public void currentPresetIsKeptByTheHostAndRestoredOnTheNextActivation() throws Exception
	{
		ActivityController<ExampleActivity> screen = openScreen( "fx1" );
		service.getInstance( "fx1" ).setParameter( "gain", "0.75" );
		// Pausing the screen hands fx1's current preset to the host as part of its configuration.
		screen.pause();

		SapaAppInfo kept = service.getAppService().getActiveApp( info( "fx1" ).getApp() );
		assertTrue( kept.getConfiguration().getString( "current_preset" ).contains( "0.75" ) );

		// Deactivates with start id 3, then activates with the kept info as id 4. The gain comes
		// back as 0.75, not the default preset's 0.5.
		service.onStartCommand( intent( kept, 2 ), 0, 3 );
		service.onStartCommand( intent( kept, 1 ), 0, 4 );
		assertEquals( "0.75", service.getInstance( "fx1" ).getParameter( "gain" ) );
	}


	@Test
	public void newIntentSwitchesTheScreenToAnotherInstance()
	{
		// fx2 is made different from fx1, so the knob shows which instance the screen follows.
		service.getInstance( "fx2" ).setParameter( "gain", "0.9" );
		ActivityController<ExampleActivity> screen = openScreen( "fx1" );

		screen.newIntent( intent( info( "fx2" ), 1 ) );
		// Idles a second of looper time, so everything the switch posts has run, delayed work
		// included.
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
		// Leaving fx1 stored its current preset in fx1's configuration.
		assertNotNull( service.getInstance( "fx1" ).getConfiguration().getString( "current_preset" ) );
		assertSame( service.getInstance( "fx2" ), screen.get().getInstanceManager().getInstance() );
		assertEquals( 90, screen.get().gain.getProgress() );
		// The window is fully opaque again once the switch is done.
		assertEquals( 1f, screen.get().getWindow().getDecorView().getAlpha(), 0f );
	}


	@Test
	public void killedProcessorClosesTheScreenWithAToast() throws Exception
	{
		ExampleActivity screen = openScreen( "fx1" ).get();

		// Killing fx1's processor shows a toast naming the instance and closes the screen.
		processor( service, "fx1" ).kill();
		assertEquals( screen.getString( R.string.generator_service_sapaprocessor_killed, "fx1" ),
					  ShadowToast.getTextOfLatestToast() );
		assertTrue( screen.isFinishing() );
	}
}
