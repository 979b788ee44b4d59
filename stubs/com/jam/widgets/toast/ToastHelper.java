/*
 * Replacement for the maker's widget library: shows a toast.
 */
package com.jam.widgets.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper
{
	public static void show( Context context, String message, int duration )
	{
		Toast.makeText( context, message, duration ).show();
	}
}
