/*
 * Replacement for the maker's activity base class, which can't be had here.
 */
package com.samsung.android.jamutilities.jamactivity;

import android.app.Activity;
import android.app.AlertDialog;

import com.samsung.android.sdk.professionalaudio.app.SapaAppService;

public class JamActivity
	extends Activity
{
	private final FloatingController floatingController = new FloatingController();


	public FloatingController getFloatingController()
	{
		return floatingController;
	}


	public void displayLicenceInfo( int stringRes )
	{
		new AlertDialog.Builder( this ).setMessage( stringRes )
			.setPositiveButton( android.R.string.ok, null ).show();
	}


	/**
	 * Stand-in for the host's floating app bar: it keeps the app service and draws nothing.
	 */
	public static class FloatingController
	{
		private SapaAppService appService;


		public void setSapaAppService( SapaAppService appService )
		{
			this.appService = appService;
		}


		public void reloadView()
		{
		}
	}
}
