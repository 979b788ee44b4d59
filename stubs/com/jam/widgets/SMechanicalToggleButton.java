/*
 * Replacement for the maker's widget library: the bypass toggle, done by a ToggleButton.
 */
package com.jam.widgets;

import android.content.Context;
import android.widget.ToggleButton;

public class SMechanicalToggleButton
	extends ToggleButton
{
	public SMechanicalToggleButton( Context context )
	{
		super( context );
	}
}
