/*
 * Loads the optional modules once by reflection, then passes initialize, clear and auth token
 * calls on to each loaded module. loadModules has to run before initialize for modules to take
 * part; with no modules loaded, every pass-on call does nothing.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.auth.callback.IdpTokenCallback;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.ObserverSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Finds the optional add-on modules by class name (absent ones are skipped), hands them the
 * socket, the executor and the observer source, and passes login events on.
 */
public final class ModuleManager implements IdpTokenCallback {
    private static final String TAG = "ModuleManager";
    private static final ModuleManager INSTANCE = new ModuleManager();

    /** Class names of the optional modules shipped as separate libraries; this build names none. */
    private static final String[] MODULE_CLASS_NAMES = {};

    /** What an add-on module offers; it has a public no-argument constructor. */
    public interface Module extends IdpTokenCallback {
        /**
         * Receives the shared socket, executor and observer source from ModuleManager.initialize.
         */
        void initialize(GamebaseWebSocketManager webSocket, ScheduledExecutorService executor, ObserverSource observerSource);

        void clear();
    }

    /**
     * A copy-on-write list lets the pass-on loops run while loadModules adds modules.
     */
    private final List<Module> modules = new CopyOnWriteArrayList<>();
    private boolean loaded;
    private GamebaseInternalReport internalReport;

    private ModuleManager() {
    }

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized with the loaded flag, so concurrent or repeated calls load the modules only
     * once.
     */
    public synchronized void loadModules() {
        if (loaded) {
            return;
        }
        // Set before the loop, so a module that fails to load is not tried again on a later call.
        loaded = true;
        for (String className : MODULE_CLASS_NAMES) {
            try {
                // Needs a public no-argument constructor; a class that does not implement Module
                // fails the cast.
                modules.add((Module) Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ClassNotFoundException e) {
                // A missing class is expected, so it only gets a verbose log.
                Logger.v(TAG, "module not present: " + className);
            } catch (ReflectiveOperationException | ClassCastException e) {
                // Other failures, such as a missing constructor, a constructor that throws, or a
                // class that is not a Module, are logged and skipped while the remaining names
                // still load.
                Logger.w(TAG, "module not loaded: " + className + " : " + e);
            }
        }
    }

    public void initialize(GamebaseWebSocketManager webSocket, ScheduledExecutorService executor, ObserverSource observerSource) {
        for (Module module : modules) {
            module.initialize(webSocket, executor, observerSource);
        }
    }

    public void setInternalReport(GamebaseInternalReport internalReport) {
        this.internalReport = internalReport;
    }

    /**
     * The modules stay in the list; only their own clear is called.
     */
    public void clear() {
        for (Module module : modules) {
            module.clear();
        }
    }

    @Override
    public void onAuthToken(AuthToken authToken, String providerName, String thirdIdPCode) {
        for (Module module : modules) {
            module.onAuthToken(authToken, providerName, thirdIdPCode);
        }
    }
}
