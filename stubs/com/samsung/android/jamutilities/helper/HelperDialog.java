/*
 * Replacement for the maker's help dialog: shows the text of each element of an XML resource,
 * <help><item>text</item>...</help>, in a dialog.
 */
package com.samsung.android.jamutilities.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.view.View;
import android.view.Window;

import org.xmlpull.v1.XmlPullParser;

public class HelperDialog
{
	private final Context context;
	private final int xmlRes;


	public HelperDialog( Context context, int xmlRes )
	{
		this.context = context;
		this.xmlRes = xmlRes;
	}


	public void showHelperView( Window window, View anchor )
	{
		StringBuilder text = new StringBuilder();

		try ( XmlResourceParser parser = context.getResources().getXml( xmlRes ) ) {
			for ( int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
				  event = parser.next() ) {
				if ( event == XmlPullParser.TEXT && !parser.getText().trim().isEmpty() ) {
					text.append( parser.getText().trim() ).append( "\n\n" );
				}
			}
		} catch (Exception e) {
			Log.e( "fxbase:j:HelperDialog", "Cannot read help", e );
		}

		new AlertDialog.Builder( context ).setMessage( text.toString().trim() )
			.setPositiveButton( android.R.string.ok, null ).show();
	}
}
