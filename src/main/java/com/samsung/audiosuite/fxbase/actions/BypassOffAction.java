/*
 * Toggle action that turns bypass off on its instance; its name is the bypass_off string and its
 * kind is a drawable resource id.
 */
package com.samsung.audiosuite.fxbase.actions;

import android.content.Context;

import com.samsung.audiosuite.fxbase.FxInstance;
import com.samsung.audiosuite.fxbase.R;

public class BypassOffAction extends ToggleAction {

    public BypassOffAction(Context context) {
        super(context, getLabel(context), R.string.bypass_on_action);
    }

    public static String getLabel(Context context) {
        return context.getString(R.string.bypass_off);
    }

    @Override
    protected void perform(FxInstance instance) {
        // Throws UnsupportedOperationException if the instance has no bypass key.
        instance.setBypass(false);
    }

    @Override
    protected int computeKind() {
        return R.drawable.jam_control_bypass_on_default;
    }
}
