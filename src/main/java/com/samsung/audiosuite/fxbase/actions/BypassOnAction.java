/*
 * Toggle action that turns bypass on; its name is the bypass_on string and its kind is a drawable
 * resource id.
 */
package com.samsung.audiosuite.fxbase.actions;

import android.content.Context;

import com.samsung.audiosuite.fxbase.FxInstance;
import com.samsung.audiosuite.fxbase.R;

public class BypassOnAction extends ToggleAction {

    public BypassOnAction(Context context) {
        super(context, getLabel(context), R.string.bypass_off_action);
    }

    public static String getLabel(Context context) {
        return context.getString(R.string.bypass_on);
    }

    @Override
    protected int computeKind() {
        return R.drawable.jam_control_bypass_off_default;
    }

    @Override
    protected void perform(FxInstance instance) {
        // Stores 1.0 under the instance's bypass key, which refreshes the bypass actions.
        instance.setBypass(true);
    }
}
