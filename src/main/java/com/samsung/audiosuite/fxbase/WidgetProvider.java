/*
 * Supplies a plugin UI's widgets, bypass and main controls, floating widget, preset store and
 * resource ids; FxBaseActivity treats 0 from the help, licence and extra-menu getters as none or
 * its default.
 */
package com.samsung.audiosuite.fxbase;

import android.content.Context;
import android.view.View;

import com.jam.widgets.FloatingWidget;
import com.jam.widgets.ParameterWidget;
import com.samsung.audiosuite.fxbase.presets.PresetStore;

import java.util.List;

public interface WidgetProvider
{
	FloatingWidget getFloatingWidget( Context context );

	List<ParameterWidget> getWidgets( View rootView );

	View findBypassView( View view );

	ParameterWidget findMainWidget( View view );

	int getLicenceRes();

	int getHelpXmlRes();

	int getExtraMenuRes();

	PresetStore getPresetStore();
}
