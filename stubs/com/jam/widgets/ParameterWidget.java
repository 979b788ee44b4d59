/*
 * Replacement for the maker's widget library, which can't be had here: a widget bound to one
 * parameter by name.
 */
package com.jam.widgets;

public interface ParameterWidget
{
	String getName();


	void setValue( String value );


	void setChangeValueListener( ChangeValueListener listener );


	interface ChangeValueListener
	{
		void onChangeFinished();


		void onValueChanged( ParameterWidget source, String value );
	}
}
