/*
 * Names the example effect for the base service and points it at the example preset provider.
 */
package com.samsung.audiosuite.fxbase.example;

import com.samsung.audiosuite.fxbase.FxBaseService;
import com.samsung.audiosuite.fxbase.presets.PresetStore;

/**
 * The example plug-in's service: one effect, example_fx, whose presets live at AUTHORITY.
 */
public class ExampleService
	extends FxBaseService
{
	public static final String AUTHORITY = "com.samsung.audiosuite.fxbase.example.presets";


	public ExampleService()
	{
		// The effect name reaches the processor as loadfx:example_fx.
		super( "example_fx" );
	}


	@Override
	public PresetStore createPresetStore()
	{
		// The same authority that ExampleHost registers the provider under.
		return new PresetStore( AUTHORITY );
	}
}
