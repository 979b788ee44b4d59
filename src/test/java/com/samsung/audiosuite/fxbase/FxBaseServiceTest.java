/*
 * Checks the plug-in service's life cycle under Robolectric. It covers activation and deactivation
 * by host intents, loss of the host connection, destruction and the host's bypass actions. It also
 * covers how an instance handles presets and failing sends. Most tests start the service through
 * ExampleHost.startService, which already idles the looper. The first test calls the service
 * directly, to see the state before the host connection is up.
 */
package com.samsung.audiosuite.fxbase;

import static com.samsung.audiosuite.fxbase.example.ExampleHost.info;
import static com.samsung.audiosuite.fxbase.example.ExampleHost.intent;
import static com.samsung.audiosuite.fxbase.example.ExampleHost.processor;
import static com.samsung.audiosuite.fxbase.example.ExampleHost.startService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.samsung.android.sdk.professionalaudio.SapaProcessor;
import com.samsung.android.sdk.professionalaudio.app.SapaApp;
import com.samsung.android.sdk.professionalaudio.app.SapaAppInfo;
import com.samsung.android.sdk.professionalaudio.app.SapaAppService;
import com.samsung.audiosuite.fxbase.example.ExampleHost;
import com.samsung.audiosuite.fxbase.example.ExampleService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.List;

@RunWith( RobolectricTestRunner.class )
public class FxBaseServiceTest
{
	/**
	 * The host's handle for instance fx1, used to look up its active app info.
	 */
	private final SapaApp fx1 = info( "fx1" ).getApp();


	@Before
	public void setUp()
	{
		// The provider has to exist before any activation, because activation loads its default
		// preset.
		ExampleHost.installPresets();
	}


	@Test
	public void activationWaitsForTheHostThenLoadsTheDefaultPresetAndPings() throws Exception
	{
		// The system's calls, without the controller's idling between them.
		ExampleService service = Robolectric.buildService( ExampleService.class ).get();
		service.onCreate();
		service.onStartCommand( intent( info( "fx1" ), 1 ), 0, 1 );
		// Nothing exists until the looper runs, since the instance is made only once the host
		// connection is up.
		assertNull( service.getInstance( "fx1" ) );

		shadowOf( Looper.getMainLooper() ).idle();
		SapaAppInfo active = service.getAppService().getActiveApp( fx1 );
		SapaProcessor processor = active.getProcessor();
		List<String> commands = processor.getCommands();
		assertTrue( processor.isActive() );
		// The effect is loaded first, then each default parameter is set.
		assertEquals( "loadfx:example_fx", commands.get( 0 ) );
		assertTrue( commands.containsAll( Arrays.asList( "setparam:gain:0.5", "setparam:tone:0.25",
														 "setparam:bypass_on:0.0" ) ) );
		// Activation registers both bypass actions with the host.
		assertNotNull( active.getActionInfo( service.getString( R.string.bypass_on ) ) );
		assertNotNull( active.getActionInfo( service.getString( R.string.bypass_off ) ) );

		// The ping is awaited in real time rather than by idling the looper, and it has come
		// within three seconds.
		Thread.sleep( 3000 );
		assertTrue( processor.getCommands().contains( "ping" ) );
	}


	@Test
	public void deactivationStopsThatInstanceOnly() throws Exception
	{
		ServiceController<ExampleService> controller = startService( "fx1", "fx2" );
		FxBaseService service = controller.get();
		SapaProcessor processor = processor( service, "fx1" );

		// State 2 for fx1 removes its instance and its entry at the host, and its processor stops.
		controller.withIntent( intent( info( "fx1" ), 2 ) ).startCommand( 0, 2 );
		assertNull( service.getInstance( "fx1" ) );
		assertNull( service.getAppService().getActiveApp( fx1 ) );
		assertFalse( processor.isActive() );

		// Deactivating an id that was never active changes nothing for fx2.
		controller.withIntent( intent( info( "unknown" ), 2 ) ).startCommand( 0, 3 );
		assertNotNull( service.getInstance( "fx2" ) );
		assertTrue( processor( service, "fx2" ).isActive() );
	}


	@Test
	public void lostHostStopsTheServiceOnlyWithNoInstanceLeft()
	{
		ServiceController<ExampleService> busy = startService( "fx1" );
		// With fx1 still active, losing the host keeps the service running.
		busy.get().getAppService().dropConnection();
		assertFalse( shadowOf( busy.get() ).isStoppedBySelf() );

		ServiceController<ExampleService> idle = startService();
		idle.get().getAppService().dropConnection();
		// With no instance left, losing the host makes the service stop itself.
		assertTrue( shadowOf( idle.get() ).isStoppedBySelf() );
	}


	@Test
	public void destroyReleasesEveryInstanceAndDisconnects() throws Exception
	{
		ServiceController<ExampleService> controller = startService( "fx1", "fx2" );
		SapaProcessor first = processor( controller.get(), "fx1" );
		SapaProcessor second = processor( controller.get(), "fx2" );
		SapaAppService appService = controller.get().getAppService();

		// Destroying releases both processors and drops the instances and the host link.
		controller.destroy();
		assertFalse( first.isActive() );
		assertFalse( second.isActive() );
		assertNull( controller.get().getInstance( "fx1" ) );
		assertNull( controller.get().getAppService() );

		// Once disconnected, the old app service no longer answers.
		try {
			appService.getActiveApp( fx1 );
			fail( "still connected" );
		} catch (Exception expected) {
		}
	}


	@Test
	public void hostBypassActionsSetBypassAndShowTheirOpposite() throws Exception
	{
		FxBaseService service = startService( "fx1" ).get();
		SapaAppService host = service.getAppService();
		String on = service.getString( R.string.bypass_on );
		String off = service.getString( R.string.bypass_off );

		// Running bypass-on through the host sets the parameter and sends it. It also swaps which
		// of the two actions the host shows.
		host.runAction( fx1, on );
		assertEquals( "1.0", service.getInstance( "fx1" ).getParameter( "bypass_on" ) );
		assertTrue( processor( service, "fx1" ).getCommands().contains( "setparam:bypass_on:1.0" ) );
		assertFalse( host.getActiveApp( fx1 ).getActionInfo( on ).isVisible() );
		assertTrue( host.getActiveApp( fx1 ).getActionInfo( off ).isVisible() );

		host.runAction( fx1, off );
		assertEquals( "0.0", service.getInstance( "fx1" ).getParameter( "bypass_on" ) );
		assertTrue( host.getActiveApp( fx1 ).getActionInfo( on ).isVisible() );
		assertFalse( host.getActiveApp( fx1 ).getActionInfo( off ).isVisible() );

		// A queued action whose instance was collected before it ran does nothing.
		FxBaseTask queued = service.getInstance( "fx1" ).getAction( on );
		// Clearing the reference has the same effect as collection, so run finds no instance and
		// returns.
		queued.instanceRef.clear();
		queued.run();
		assertEquals( "0.0", service.getInstance( "fx1" ).getParameter( "bypass_on" ) );
	}


	@Test
	public void failedSendDoesNotThrow()
	{
		// Every send throws, and the test fails if either call passes that on.
		ProcessorCommander commander = new ProcessorCommander( new SapaProcessor( null, null, null )
		{
			@Override
			public int sendCommand( String command )
			{
				throw new IllegalStateException( "processor gone" );
			}
		} );
		commander.loadEffect( "example_fx" );
		commander.setParameter( "gain", "0.5" );
	}


	@Test
	public void bypassNeedsABypassParameterAndReadsOneAsOn()
	{
		FxInstance instance = startService( "fx1" ).get().getInstance( "fx1" );

		// "1" and "1.0" both read as on.
		instance.loadPreset( "{\"bypass_on\":\"1\"}" );
		assertTrue( instance.isBypassOn() );
		instance.loadPreset( "{\"bypass_on\":\"1.0\"}" );
		assertTrue( instance.isBypassOn() );

		// Loading replaces the whole map, so after this preset there is no bypass_on at all.
		instance.loadPreset( "{\"gain\":\"0.1\"}" );

		try {
			// Without a bypass_on parameter, setBypass throws instead of adding one.
			instance.setBypass( true );
			fail( "bypass set without a bypass parameter" );
		} catch (UnsupportedOperationException expected) {
		}
	}


	@Test
	public void presetThatDoesNotParseLoadsNothing() throws Exception
	{
		FxBaseService service = startService( "fx1" ).get();
		// Counts the commands sent so far, so only the ones after it are checked.
		int sent = processor( service, "fx1" ).getCommands().size();

		service.getInstance( "fx1" ).loadPreset( "not a preset" );
		// A preset that does not parse leaves the instance with no parameters, and none are sent.
		assertTrue( service.getInstance( "fx1" ).getParameters().isEmpty() );
		List<String> commands = processor( service, "fx1" ).getCommands();
		assertFalse( commands.subList( sent, commands.size() ).toString().contains( "setparam" ) );
	}
}
