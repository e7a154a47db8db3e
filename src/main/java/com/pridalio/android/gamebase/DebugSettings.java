/*
 * Holds a volatile debug flag. setDebugMode stores the flag, then calls every registered
 * DebugModeListener with the value, even when it has not changed. Launching info updates are
 * accepted as a LaunchingInfoListener but ignored.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.listener.LaunchingInfoListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds the debug-mode flag and tells its listeners when it changes.
 */
public final class DebugSettings extends LaunchingInfoListener {

    public interface DebugModeListener {
        void onDebugModeChanged(boolean debugMode);
    }

    /**
     * Copy-on-write, so a listener added during a notification loop is safe to add; duplicates are
     * kept once.
     */
    private final Set<DebugModeListener> listeners = new CopyOnWriteArraySet<>();
    private volatile boolean debugMode;

    public void addListener(DebugModeListener listener) {
        listeners.add(listener);
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        for (DebugModeListener listener : listeners) {
            listener.onDebugModeChanged(debugMode);
        }
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
    }
}
