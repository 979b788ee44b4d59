/*
 * Replacement for the maker's widget library: a parameter widget shown on the host's floating bar.
 */
package com.jam.widgets;

public interface FloatingWidget
	extends ParameterWidget
{
}
