/*
 * Builds the example plug-in's screen in code and tells the base activity which service to bind
 * and which widgets to use. onCreate makes the views, and the WidgetProvider returns the fields
 * onCreate set. The fields are public so tests can read and drive the widgets.
 */
package com.samsung.audiosuite.fxbase.example;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.jam.widgets.FloatingWidget;
import com.jam.widgets.Knob;
import com.jam.widgets.ParameterWidget;
import com.jam.widgets.SMechanicalToggleButton;
import com.samsung.audiosuite.fxbase.FxBaseActivity;
import com.samsung.audiosuite.fxbase.FxBaseService;
import com.samsung.audiosuite.fxbase.WidgetProvider;
import com.samsung.audiosuite.fxbase.presets.PresetStore;

import java.util.Arrays;
import java.util.List;

/**
 * The example plug-in's screen: knobs for gain and tone, and a bypass toggle that follows the
 * bypass_on parameter.
 */
public class ExampleActivity
	extends FxBaseActivity
{
	public Knob gain;
	public Knob tone;
	/**
	 * Never added to the layout. It is reached only as the main widget the provider reports.
	 */
	public Knob bypass;
	public SMechanicalToggleButton bypassToggle;


	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		gain = new Knob( this, "gain" );
		tone = new Knob( this, "tone" );
		bypass = new Knob( this, "bypass_on" );
		// Not a ParameterWidget. It is reached through findBypassView, and the tests show it
		// follows bypass_on.
		bypassToggle = new SMechanicalToggleButton( this );
		LinearLayout layout = new LinearLayout( this );
		layout.setOrientation( LinearLayout.VERTICAL );
		layout.addView( gain );
		layout.addView( tone );
		layout.addView( bypassToggle );
		setContentView( layout );
	}


	@Override
	protected Class<? extends FxBaseService> getServiceClass()
	{
		return ExampleService.class;
	}


	@Override
	protected WidgetProvider createUiProvider()
	{
		return new WidgetProvider()
		{
			@Override
			public FloatingWidget getFloatingWidget( Context context )
			{
				return null;
			}


			@Override
			public List<ParameterWidget> getWidgets( View rootView )
			{
				// Only gain and tone. The bypass knob and the toggle are reached through
				// findMainWidget and findBypassView.
				return Arrays.<ParameterWidget>asList( gain, tone );
			}


			@Override
			public View findBypassView( View view )
			{
				return bypassToggle;
			}


			@Override
			public ParameterWidget findMainWidget( View view )
			{
				return bypass;
			}


			@Override
			public int getLicenceRes()
			{
				return 0;
			}


			@Override
			public int getHelpXmlRes()
			{
				return 0;
			}


			@Override
			public int getExtraMenuRes()
			{
				return 0;
			}


			@Override
			public PresetStore getPresetStore()
			{
				// A new store on each call, at the same authority as the service and the provider
				// that ExampleHost installs.
				return new PresetStore( ExampleService.AUTHORITY );
			}
		};
	}
}
