/*
 * Replacement for the maker's widget library: a knob that the user turns, done by a SeekBar. Its
 * value runs from 0.0 to 1.0. Only a change by the user is reported.
 */
package com.jam.widgets;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.Toast;

public class Knob
	extends SeekBar
	implements ParameterWidget, SeekBar.OnSeekBarChangeListener
{
	private final String name;
	private String value = "";
	private ChangeValueListener listener;


	public Knob( Context context, String name )
	{
		super( context );
		this.name = name;
		setMax( 100 );
		setOnSeekBarChangeListener( this );
	}


	@Override
	public String getName()
	{
		return name;
	}


	@Override
	public void setValue( String value )
	{
		this.value = value;
		setProgress( Math.round( Float.parseFloat( value ) * getMax() ) );
	}


	@Override
	public void setChangeValueListener( ChangeValueListener listener )
	{
		this.listener = listener;
	}


	public void showValue()
	{
		Toast.makeText( getContext(), name + ": " + value, Toast.LENGTH_SHORT ).show();
	}


	@Override
	public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
	{
		if ( fromUser && listener != null ) {
			value = String.valueOf( progress / ( float ) getMax() );
			listener.onValueChanged( this, value );
		}
	}


	@Override
	public void onStartTrackingTouch( SeekBar seekBar )
	{
	}


	@Override
	public void onStopTrackingTouch( SeekBar seekBar )
	{
		if ( listener != null ) {
			listener.onChangeFinished();
		}
	}
}
