/*
 * Wraps one loaded audio effect: it owns a SAPA processor that runs the effect, mirrors the
 * effect's parameters in a string map, and publishes the instance and its actions to the SAPA app
 * service. The package-private lifecycle runs setup, then start, then stop and release. Setup must
 * come first because it creates the processor, the app info and the ping thread that the later
 * steps use. Each parameter set goes through storeParameter, which notifies listeners and keeps
 * the bypass actions in step with the bypass value. Services are held through weak references, so
 * many paths check for a cleared one.
 */
package com.samsung.audiosuite.fxbase;

import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.util.SparseArray;

import com.samsung.android.sdk.professionalaudio.SapaProcessor;
import com.samsung.android.sdk.professionalaudio.SapaService;
import com.samsung.android.sdk.professionalaudio.app.SapaActionInfo;
import com.samsung.android.sdk.professionalaudio.app.SapaApp;
import com.samsung.android.sdk.professionalaudio.app.SapaAppInfo;
import com.samsung.android.sdk.professionalaudio.app.SapaAppService;
import com.samsung.android.sdk.professionalaudio.app.SapaAppStateListener;
import com.samsung.android.sdk.professionalaudio.app.SapaConnectionNotSetException;
import com.samsung.audiosuite.fxbase.actions.BypassOffAction;
import com.samsung.audiosuite.fxbase.actions.BypassOnAction;
import com.samsung.audiosuite.fxbase.actions.ToggleAction;
import com.samsung.audiosuite.fxbase.presets.PresetSerializer;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FxInstance implements SapaAppStateListener {

    // Constants
    private static final String TAG = "fxbase:j:FxInstance";
    // ------------------------------ FIELDS ------------------------------

    protected final ArrayMap<String, FxBaseTask> actions = new ArrayMap<>();
    /**
     * Last value set for each parameter key, kept as strings; presets serialize this map and
     * bypass lookups scan it.
     */
    protected final Map<String, String> parameters = new HashMap<>();
    /**
     * Copy-on-write, so a listener may add or remove listeners during a callback without
     * disturbing the loop; a duplicate add is ignored and returns false.
     */
    private final Set<FxInstanceListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * After setupInfo this is the same Bundle as the app info's configuration; onAppChanged
     * replaces appInfo but not this field.
     */
    private Bundle configuration;
    private ProcessorCommander controller;
    private SapaAppInfo appInfo;
    private String effectName;
    private SapaProcessor processor;
    /**
     * Held weakly so this instance does not keep the services alive; a cleared reference returns
     * null from get().
     */
    private WeakReference<FxBaseService> serviceRef;
    private WeakReference<SapaAppService> appServiceRef;
    private WeakReference<SapaService> sapaServiceRef;
    /**
     * Created in setup, started in start only when the app service is present, and interrupted in
     * stop.
     */
    private Thread pingThread;

    /**
     * Passes the processor's kill notification on to every listener through onKilled.
     */
    private SapaProcessor.StatusListener statusListener = new SapaProcessor.StatusListener() {
        @Override
        public void onKilled() {
            Log.d(TAG, "killed");
            for (FxInstanceListener listener : listeners) {
                listener.onKilled(FxInstance.this);
            }
        }
    };

    // --------------------------- CONSTRUCTORS ---------------------------

    public FxInstance(FxBaseService service, SapaService sapaService, SapaAppService appService,
                      String effectName) {
        this.serviceRef = new WeakReference<>(service);
        this.sapaServiceRef = new WeakReference<>(sapaService);
        this.appServiceRef = new WeakReference<>(appService);
        this.effectName = effectName;
    }

    // --------------------- GETTER / SETTER METHODS ---------------------

    public SapaAppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * Registers the new processor with the SAPA service and loads the named effect through a
     * ProcessorCommander, which setParameter then uses; this must happen before start, which
     * activates the processor and copies its ports into the app info.
     */
    private void createProcessor() throws InstantiationException {
        processor = new SapaProcessor(serviceRef.get(), null, statusListener);
        if (processor == null) {
            Log.e(TAG, "Failed to initialize SAPA processor for " + effectName + "!");
        } else {
            sapaServiceRef.get().register(processor);
            controller = new ProcessorCommander(processor);
            controller.loadEffect(effectName);
        }
    }

    /**
     * Builds, but does not start, a low-priority daemon thread that sends "ping" to the processor
     * every 2000 ms; because it is a daemon, it does not hold the process open.
     */
    private void createPingThread() {
        pingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    if (null != processor) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                        processor.sendCommand("ping");
                    }
                }
            }
        });
        pingThread.setPriority(Thread.MIN_PRIORITY);
        pingThread.setDaemon(true);
    }

    private void activateProcessor() {
        processor.activate();
    }


    /**
     * Null-guarded so stop and release can run even when no processor was created.
     */
    private void deactivateProcessor() {
        if (null != processor) {
            processor.deactivate();
        }
    }


    private void unregisterProcessor() {
        if (null != processor) {
            sapaServiceRef.get().unregister(processor);
        }
    }

    /**
     * Float values are stored in their Java string form, so 1.0f becomes "1.0".
     */
    public void setParameter(String n, float v) {
        setParameter(n, String.valueOf(v));
    }

    /**
     * The value is stored and listeners are notified even when no controller exists, so the map
     * can hold values that the effect never received.
     */
    public void setParameter(String n, String v) {
        storeParameter(n, v);
        if (controller != null) {
            controller.setParameter(n, v);
        } else {
            Log.e(TAG, "Tried to setParameter on a dead/uninitialized FxInstance for " + effectName + "!");
        }
    }

    /**
     * Sets the first key found containing "bypass_on" to 1.0 or 0.0, and HashMap order decides
     * which key if several match. Without such a key, for example before any preset is loaded, it
     * throws UnsupportedOperationException.
     */
    public void setBypass(boolean b) {
        for (Map.Entry<String, String> e : parameters.entrySet()) {
            String k = e.getKey();
            if (k.contains("bypass_on")) {
                setParameter(k, b ? 1.0f : 0.0f);
                return;
            }
        }
        throw new UnsupportedOperationException("Bypass not supported!");
    }

    /**
     * Fetches a previously set parameter
     *
     * @param n key of the param
     * @return String value of the parameter
     */
    public String getParameter(String n) {
        return parameters.get(n);
    }

    protected void storeParameter(String n, String v) {
        String oldValue = parameters.get(n);
        parameters.put(n, v);
        // Listeners hear only about new keys or changed strings; "1" and "1.0" count as different
        // values.
        if (null == oldValue || !oldValue.equals(v)) {
            notifyParameterChanged(n, v);
        }
        // Bypass keys refresh the actions on every store, even when the value is unchanged.
        if (n.contains("bypass_on")) {
            updateBypassActions();
        }
    }

    public void pushAppInfo() {
        // Errors, including a cleared service reference, are only printed, so the caller cannot
        // tell whether the change reached the service.
        try {
            appServiceRef.get().changeAppInfo(appInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bundle getConfiguration() {
        return configuration;
    }

    // -------------------------- OTHER METHODS --------------------------

    public boolean addListener(FxInstanceListener fxInstanceListener) {
        return listeners.add(fxInstanceListener);
    }

    public boolean removeListener(FxInstanceListener fxInstanceListener) {
        return listeners.remove(fxInstanceListener);
    }

    /**
     * Looks in the app info configuration for a preset stored for this FxInstance,
     * falling back to the service's default preset.
     *
     * @return the preset to load, or null if the service is gone
     */
    private String getCurrentPreset() {
        String preset = null;
        // appInfo must already be set by setupInfo; an empty stored preset counts as absent and
        // falls through to the service default.
        Bundle b = appInfo.getConfiguration();
        if (null != b) {
            preset = b.getString("current_preset");
            if (null != preset && !preset.isEmpty()) {
                return preset;
            }
        }
        FxBaseService s = serviceRef.get();
        if (null == s) {
            Log.e(TAG, "Service is null!");
            preset = null;
        } else {
            preset = s.getDefaultPreset();
        }
        return preset;
    }

    private void clearState() {
    }

    public FxBaseTask getAction(String name) {
        return actions.get(name);
    }

    /**
     * The processor is created before the app info is wired, and the ping thread is built last but
     * only started by start.
     */
    void setup(SapaAppInfo app, Collection<FxBaseTask> actions) throws InstantiationException {
        createProcessor();
        setupInfo(app, actions);
        createPingThread();
    }

    /**
     * Each task is indexed by name, bound to this instance and the app service, and described to
     * SAPA by a SapaActionInfo at consecutive keys 0, 1, 2 in iteration order; a repeated name
     * replaces the map entry but still adds its own info.
     */
    private void setupInfo(SapaAppInfo app, Collection<FxBaseTask> acts) {
        appInfo = app;
        configuration = appInfo.getConfiguration();
        // A missing configuration is replaced by an empty Bundle attached to the app info, so
        // savePreset can write into it.
        if (configuration == null) {
            configuration = new Bundle();
            appInfo.setConfiguration(configuration);
        }
        SparseArray<SapaActionInfo> infos = new SparseArray<>();
        int i = 0;
        for (FxBaseTask task : acts) {
            this.actions.put(task.getName(), task);
            task.setInstance(this);
            task.setAppService(appServiceRef.get());
            Log.d(TAG, String.format("setupInfo: new SapaActionInfo(%s, %d, %s)", task.getName(), task.getKind(), task.getPackageName()));
            infos.put(i, new SapaActionInfo(task.getName(), task.getKind(), task.getPackageName()));
            i++;
        }
        app.setActions(infos);
    }

    /**
     * Activates the processor before the app is announced with its ports; a Thread can start only
     * once, so a second start without a new setup throws IllegalThreadStateException.
     */
    void start() throws SapaConnectionNotSetException {
        activateProcessor();
        SapaAppService appService = appServiceRef.get();
        activateApp(appService);
        if (appService != null) {
            pingThread.start();
            appService.addAppStateListener(this);
        }
    }

    private void activateApp(SapaAppService appService) throws SapaConnectionNotSetException {
        Log.d(TAG, "activateInfo: " + appInfo.getApp().getPackageName());
        if (appService != null) {
            // Ports are copied from the processor just before the app is registered as active.
            appInfo.setPortFromSapaProcessor(processor);
            appService.addActiveApp(appInfo);
        } else {
            Log.e(TAG, "SAPA App Service for " + effectName + " failed to start!");
        }
    }

    /**
     * Reverses start: the app leaves the active list before the processor is deactivated, and then
     * the ping loop is interrupted.
     */
    void stop() throws SapaConnectionNotSetException {
        SapaAppService appService = appServiceRef.get();
        deactivateApp(appService);
        deactivateProcessor();
        if (pingThread != null) {
            pingThread.interrupt();
        }
        if (appService != null) {
            appService.removeAppStateListener(this);
        }
    }

    private void deactivateApp(SapaAppService appService) throws SapaConnectionNotSetException {
        if (appService != null && appInfo != null) {
            appService.removeFromActiveApps(appInfo.getApp());
        }
    }

    /**
     * clearState does nothing, so this only unregisters the processor from the SAPA service.
     */
    void release() {
        clearState();
        unregisterProcessor();
    }

    /**
     * Loads the preset stored for this instance, or the service's default preset.
     */
    void restorePreset() {
        String preset = getCurrentPreset();
        if (null == preset || preset.isEmpty()) {
            Log.d(TAG, "No preset to load.");
        } else {
            loadPreset(preset);
        }
    }

    public void loadPreset(String preset) {
        Log.d(TAG, "loadPreset(" + preset + ")");
        Map<String, String> values = PresetSerializer.deserialize(preset);
        // Clearing first makes every loaded key count as new, so each one notifies listeners, and
        // keys absent from the preset are dropped from the map rather than reset on the effect. A
        // preset holding a gain key and a bypass_on key leaves exactly those two keys.
        parameters.clear();
        for (Map.Entry<String, String> e : values.entrySet()) {
            setParameter(e.getKey(), e.getValue());
        }
        FxBaseService service = serviceRef.get();
        if (null == service) {
            Log.e(TAG, "Service is null!");
        } else {
            // Repeats the update that storeParameter already made for a bypass key; with no
            // service, the actions are left as they were.
            updateBypassActions();
        }
    }

    public void savePreset() {
        // Stores the serialized map under "current_preset", the key that getCurrentPreset reads
        // back, and then pushes the app info to the service.
        appInfo.getConfiguration().putString("current_preset", PresetSerializer.serialize(parameters));
        pushAppInfo();
    }

    public void updateBypassActions() {
        // With bypass on, the bypass-off action is shown, which through ToggleAction hides its
        // opposite; with bypass off, the bypass-on action is shown. The task found under that
        // label is cast to ToggleAction.
        boolean isOn = isBypassOn();
        FxBaseService service = serviceRef.get();
        if (null != service && service.hasTasks()) {
            Log.d(TAG, "Updating bypass actions, bypassOn: " + isOn);
            ToggleAction onAction = (ToggleAction) getAction(isOn ? BypassOffAction.getLabel(service) : BypassOnAction.getLabel(service));
            onAction.updateVisibility(true);
        }
    }

    public boolean isBypassOn() {
        for (Map.Entry<String, String> e : parameters.entrySet()) {
            String k = e.getKey();
            String v = e.getValue();
            if (k.contains("bypass_on")) {
                // The stored string is parsed as a float, so "1", "1.0" and "1.00" all mean on,
                // and any other number means off.
                return Float.valueOf(v) == 1;
            }
        }
        return false;
    }

    public Map<String, String> getParameters() {
        // Read-only view backed by the live map, so later changes show through.
        return Collections.unmodifiableMap(parameters);
    }

    public String serializePreset() {
        return PresetSerializer.serialize(parameters);
    }

    private void notifyParameterChanged(String n, String v) {
        for (FxInstanceListener listener : listeners) {
            listener.onParameterChanged(this, n, v);
        }
    }

    void notifyActionAdded(FxBaseTask action) {
        for (FxInstanceListener listener : listeners) {
            listener.onActionAdded(this, action);
        }
    }

    @Override
    public void onAppChanged(SapaApp app) {
        try {
            // Replaces appInfo with the service's current copy of the same app, so later saves and
            // visibility updates start from it.
            appInfo = appServiceRef.get().getActiveApp(appInfo.getApp());
        } catch (SapaConnectionNotSetException e) {
            Log.e(TAG, "Exception", e);
        }
    }

    @Override
    public void onTransportMasterChanged(SapaApp app) {
    }

    @Override
    public void onAppInstalled(SapaApp app) {
    }

    @Override
    public void onAppUninstalled(SapaApp app) {
    }

    @Override
    public void onAppActivated(SapaApp app) {
    }

    @Override
    public void onAppDeactivated(SapaApp app) {
    }

    // -------------------------- INNER CLASSES --------------------------

    /**
     * Callback interface for fx instance events
     */
    public interface FxInstanceListener {
        void onKilled(FxInstance instance);
        void onActionAdded(FxInstance instance, FxBaseTask action);
        void onParameterChanged(FxInstance instance, String key, String value);
    }
}
