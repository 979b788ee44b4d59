/*
 * Turns a parameter map into JSON text and back, keeping every value as a string.
 */
package com.samsung.audiosuite.fxbase.presets;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A preset is an instance's parameter map, written as a JSON object of strings.
 */
public class PresetSerializer
{
	private static final String logTag =
		"fxbase:j:" + PresetSerializer.class.getSimpleName();


	public static String serialize( Map<String, String> parameters )
	{
		// Keys and values go in as the map holds them, so gain mapped to "0.5" gives
		// {"gain":"0.5"}.
		return new JSONObject( parameters ).toString();
	}


	/**
	 * A string that does not parse gives an empty map.
	 */
	public static Map<String, String> deserialize( String preset )
	{
		Map<String, String> parameters = new HashMap<>();

		try {
			JSONObject json = new JSONObject( preset );
			Iterator<String> keys = json.keys();

			while ( keys.hasNext() ) {
				String key = keys.next();
				parameters.put( key, json.getString( key ) );
			}
		} catch (JSONException e) {
			// The map returned then holds whatever keys were read before the failure. When the
			// text itself does not parse, that is none.
			Log.e( logTag, "Cannot read preset: " + preset );
		}

		return parameters;
	}
}
