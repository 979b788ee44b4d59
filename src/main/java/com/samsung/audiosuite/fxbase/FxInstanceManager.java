package com.samsung.audiosuite.fxbase;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Keeps track of the currently selected FX instance, looked up by name from the service,
 * and notifies listeners of the old and new instance once the new one is set.
 */
public class FxInstanceManager {

    private static final String TAG = "fxbase:j:" + FxInstanceManager.class.getSimpleName();

    private final Set<InstanceListener> listeners = new CopyOnWriteArraySet<>();
    private final AtomicReference<FxInstance> instance = new AtomicReference<>();
    /**
     * The string "NULL" marks "no preset selected", so setPreset("NULL") behaves like
     * clearPreset().
     */
    private final AtomicReference<String> presetName = new AtomicReference<>("NULL");

    private WeakReference<FxBaseService> service = new WeakReference<>(null);

    private void setInstance(FxInstance f) {
        // Will-change listeners are told on every refresh, even when the instance stays the same.
        // The new instance is set first, so a listener that loads it finds it.
        FxInstance oldInstance = this.instance.getAndSet(f);
        notifyInstanceWillChange(oldInstance, f);

        String oldName = (null == oldInstance ? "NULL" : oldInstance.getAppInfo().getApp().getInstanceId());
        String newName = (null == f ? "NULL" : f.getAppInfo().getApp().getInstanceId());

        // Changed listeners are told only when the instance IDs differ. Two distinct FxInstance
        // objects with the same ID count as no change.
        if (!oldName.equals(newName)) {
            Log.d(TAG, String.format("Changed instance from %s to %s", oldName, newName));
            notifyInstanceChanged(oldInstance, f);
        }
    }

    private void notifyInstanceChanged(FxInstance oldInstance, FxInstance f) {
        for (InstanceListener l : listeners) {
            l.onInstanceChanged(oldInstance, f);
        }
    }

    private void notifyInstanceWillChange(FxInstance oldInstance, FxInstance f) {
        for (InstanceListener l : listeners) {
            l.onInstanceWillChange(oldInstance, f);
        }
    }

    /**
     * Resolves the current instance from the preset name via the service. No service or no preset
     * yields null.
     */
    private void refresh() {
        FxBaseService s = service.get();
        if (null == s) {
            setInstance(null);
        } else {
            String name = presetName.get();
            if (name.equals("NULL")) {
                setInstance(null);
            } else {
                setInstance(s.getInstance(name));
            }
        }
    }

    public FxInstance getInstance() {
        return instance.get();
    }

    void setService(FxBaseService service) {
        this.service = new WeakReference<>(service);
        refresh();
    }

    void setPreset(String name) {
        presetName.set(name);
        refresh();
    }

    public boolean addListener(InstanceListener listener) {
        return listeners.add(listener);
    }

    void clearPreset() {
        presetName.set("NULL");
        refresh();
    }

    public boolean removeListener(InstanceListener listener) {
        return listeners.remove(listener);
    }

    public interface InstanceListener {
        void onInstanceWillChange(FxInstance oldInstance, FxInstance newInstance);
        void onInstanceChanged(FxInstance oldInstance, FxInstance newInstance);
    }

}
