/*
 * Shows one of two preset dialogs for a plug-in instance, chosen by a mode kept in the fragment's
 * arguments. show packs everything the dialog needs into a Bundle, and onCreateDialog reads it
 * back each time the dialog is built. It reaches the presets only through their content URI.
 * Loading queries every row and broadcasts the chosen preset's data together with the instance id.
 * Saving inserts one new row with the typed name and the preset string that was passed to show.
 */
package com.samsung.audiosuite.fxbase.presets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.samsung.audiosuite.fxbase.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Mode 0 lists the stored presets by name and sends the one picked to the screen as a local
 * broadcast. Mode 1 asks for a name and stores the instance's preset under it.
 */
public class PresetDialogs
	extends DialogFragment
{
	/**
	 * Only the store's content URI goes into the arguments, not the store itself. Both modes use
	 * the same fragment tag, "presets".
	 */
	public static void show( FragmentManager manager, int mode, String instanceId, String preset,
							 PresetStore store )
	{
		Bundle args = new Bundle();
		args.putInt( "mode", mode );
		args.putString( "instance_id", instanceId );
		args.putString( "preset", preset );
		args.putParcelable( "uri", store.getContentUri() );
		PresetDialogs dialog = new PresetDialogs();
		dialog.setArguments( args );
		dialog.show( manager, "presets" );
	}


	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState )
	{
		// Everything comes from the arguments rather than fields, so the dialog can be built again
		// from them alone, as the platform does when it recreates a fragment.
		final Bundle args = getArguments();
		final Context context = getActivity();
		final Uri uri = args.getParcelable( "uri" );
		AlertDialog.Builder builder = new AlertDialog.Builder( context );

		// Any mode other than 1 falls through to the load list.
		if ( args.getInt( "mode" ) == 1 ) {
			final EditText name = new EditText( context );
			return builder.setTitle( R.string.presets_save ).setView( name )
				.setPositiveButton( R.string.save, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						// The row gets no preset_default, so the table's default of 0 applies. The
						// name is stored exactly as typed, empty included, and a name already in
						// use adds a second row.
						ContentValues values = new ContentValues();
						values.put( "preset_name", name.getText().toString() );
						values.put( "preset_data", args.getString( "preset" ) );
						context.getContentResolver().insert( uri, values );
					}
				} ).setNegativeButton( android.R.string.cancel, null ).create();
		}

		// Kept in step: the item at index i of names belongs to presets.get(i).
		final List<String> names = new ArrayList<>();
		final List<String> presets = new ArrayList<>();

		// Columns come back in projection order, so index 0 is the name and 1 is the data. The
		// cursor is closed when the block ends.
		try ( Cursor c = context.getContentResolver().query( uri, new String[]{ "preset_name",
			"preset_data" }, null, null, "preset_name ASC" ) ) {
			while ( c.moveToNext() ) {
				names.add( c.getString( 0 ) );
				presets.add( c.getString( 1 ) );
			}
		}

		return builder.setTitle( R.string.presets_load )
			.setItems( names.toArray( new String[0] ), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick( DialogInterface dialog, int which )
				{
					Intent intent = new Intent( "com.samsung.android.jam.gen.BROADCAST_ACTION" );
					intent.putExtra( "com.samsung.android.jam.gen.DEVICE_ID",
									 args.getString( "instance_id" ) );
					// which is the clicked row's index in the sorted list; with rows "default" and
					// "warm", a click on 1 sends warm's data.
					intent.putExtra( "com.samsung.android.jam.gen.STATUS", presets.get( which ) );
					// Sent locally, so only receivers registered in this process get it. The
					// screen drops it when the id is not that of its own instance.
					LocalBroadcastManager.getInstance( context ).sendBroadcast( intent );
				}
			} ).create();
	}
}
