/*
 * Replacement for the maker's dialog shown when an effect's screen is opened for no active
 * instance. Its button closes the activity.
 */
package com.samsung.android.jamutilities.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class InvalidApplicationRunDialog
	extends DialogFragment
{
	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState )
	{
		return new AlertDialog.Builder( getActivity() )
			.setMessage( "This effect has no active instance. Open it from the host app." )
			.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick( DialogInterface dialog, int which )
				{
					getActivity().finish();
				}
			} ).create();
	}
}
