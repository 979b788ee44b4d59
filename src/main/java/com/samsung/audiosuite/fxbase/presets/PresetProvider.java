/*
 * Stores presets in one SQLite table and answers content resolver calls on it. The helper is built
 * in onCreate and opens the database only when first used, creating the table at that point. query
 * and insert pass straight through to it, whatever the URI path.
 */
package com.samsung.audiosuite.fxbase.presets;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves a plug-in's presets from one table: preset_name, preset_data (a serialized preset) and
 * preset_default (1 for the preset that a new instance loads).
 */
public class PresetProvider
	extends ContentProvider
{
	/**
	 * Set in onCreate, which the platform runs before any query or insert.
	 */
	private SQLiteOpenHelper helper;


	@Override
	public boolean onCreate()
	{
		helper = new SQLiteOpenHelper( getContext(), "presets.db", null, 1 )
		{
			@Override
			public void onCreate( SQLiteDatabase db )
			{
				// _id as INTEGER PRIMARY KEY is the row id that insert hands back. Rows inserted
				// without preset_default get 0.
				db.execSQL( "CREATE TABLE presets (_id INTEGER PRIMARY KEY, preset_name TEXT, "
							+ "preset_data TEXT, preset_default INTEGER DEFAULT 0)" );
			}


			@Override
			public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
			{
			}
		};
		return true;
	}


	@Override
	public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs,
						 String sortOrder )
	{
		// The URI is not looked at, so any path under the authority reads the same table. A null
		// projection gives every column.
		return helper.getReadableDatabase()
			.query( "presets", projection, selection, selectionArgs, null, null, sortOrder );
	}


	@Override
	public Uri insert( Uri uri, ContentValues values )
	{
		// SQLiteDatabase.insert gives -1 when the row cannot be written, and that -1 then becomes
		// the last path segment.
		return ContentUris.withAppendedId( uri, helper.getWritableDatabase()
			.insert( "presets", null, values ) );
	}


	@Override
	public String getType( Uri uri )
	{
		return null;
	}


	@Override
	public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs )
	{
		return 0;
	}


	@Override
	public int delete( Uri uri, String selection, String[] selectionArgs )
	{
		return 0;
	}
}
