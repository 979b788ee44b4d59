/*
 * Base for a pair of opposite actions, only one of which is shown at a time. Running one performs
 * its change on the bound instance, then hides itself and shows its partner, and the new
 * visibility is pushed to the SAPA app service.
 */
package com.samsung.audiosuite.fxbase.actions;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.professionalaudio.app.SapaAppInfo;
import com.samsung.android.sdk.professionalaudio.app.SapaConnectionNotSetException;
import com.samsung.audiosuite.fxbase.FxBaseTask;
import com.samsung.audiosuite.fxbase.FxInstance;

import java.lang.ref.WeakReference;

abstract public class ToggleAction extends FxBaseTask {
    private static final String TAG = "fxbase:j:" + ToggleAction.class.getSimpleName();
    /**
     * Held weakly and empty until setOppositeAction is called; without it, updateVisibility only
     * logs.
     */
    private WeakReference<FxBaseTask> oppositeAction = new WeakReference<>(null);

    protected ToggleAction(Context context, String name, int toastText) {
        super(context, name, toastText);
    }

    public void setOppositeAction(FxBaseTask oppositeAction) {
        this.oppositeAction = new WeakReference<>(oppositeAction);
    }

    /**
     * True shows this action and hides the opposite, and false does the reverse, both on the
     * instance's current app info; a SapaConnectionNotSetException is only logged.
     */
    public void updateVisibility(boolean b) {
        try {
            FxBaseTask action = oppositeAction.get();
            if (null == action) {
                Log.d(TAG, "No opposite action!");
            } else {
                SapaAppInfo appInfo = instanceRef.get().getAppInfo();
                appInfo.getActionInfo(action.getName()).setVisible(!b);
                appInfo.getActionInfo(getName()).setVisible(b);
                Log.d(TAG, String.format("Setting action %s to be visible. Hiding action %s", action.getName(), getName()));
                appServiceRef.get().changeAppInfo(appInfo);
            }
        } catch (SapaConnectionNotSetException e) {
            Log.e(TAG, "update failed", e);
        }
    }

    abstract protected void perform(FxInstance instance);

    @Override
    protected void execute() {
        FxInstance instance = instanceRef.get();
        if (null == instance) {
            return;
        }
        perform(instance);
        // Runs after perform, so the swap follows the state change; if the instance is gone, both
        // steps are skipped.
        updateVisibility(false);
    }
}
