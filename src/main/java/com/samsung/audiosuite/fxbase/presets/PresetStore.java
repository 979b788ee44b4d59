package com.samsung.audiosuite.fxbase.presets;

import android.net.Uri;

/**
 * Where a plug-in's presets live: the PresetProvider that the plug-in declares under its own
 * authority.
 */
public class PresetStore
{
	private final Uri contentUri;


	public PresetStore( String authority )
	{
		contentUri = Uri.parse( "content://" + authority + "/presets" );
	}


	public Uri getContentUri()
	{
		return contentUri;
	}
}
