/*
 * Tracks whether the app is in the foreground. It counts onActivityStarted calls against
 * onActivityStopped calls once initialize has registered it with an Application. Listeners added
 * through addLifecycleCallback get onForeground when the count rises from 0 to 1. They get
 * onBackground when it falls back to 0. The remaining lifecycle callbacks are empty.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Counts the app's started activities and tells the lifecycle listeners when the app comes to
 * the foreground (0 to 1) or goes to the background (1 to 0).
 */
public final class ApplicationHook implements Application.ActivityLifecycleCallbacks {
    private static final ApplicationHook INSTANCE = new ApplicationHook();

    /**
     * Copy-on-write set, so a listener can be added while a notification loop iterates; adding the
     * same listener twice keeps it once.
     */
    private final Set<com.pridalio.android.gamebase.base.lifecycle.LifecycleListener> listeners = new CopyOnWriteArraySet<>();
    private Application application;
    private int startedCount;

    private ApplicationHook() {
    }

    public static ApplicationHook getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Application application) {
        // Registration happens only for a different Application, because registering with the same
        // one twice would deliver each callback twice and double the count; the count restarts at
        // 0 for the new one.
        if (this.application != application) {
            application.registerActivityLifecycleCallbacks(this);
            this.application = application;
            startedCount = 0;
        }
    }

    public void addLifecycleCallback(com.pridalio.android.gamebase.base.lifecycle.LifecycleListener listener) {
        listeners.add(listener);
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: two activities start, so the count goes 0 to 1 (onForeground fires once), then
        // 1 to 2 with no callback.
        if (++startedCount == 1) {
            for (com.pridalio.android.gamebase.base.lifecycle.LifecycleListener listener : listeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The > 0 guard stops a stop without a matching counted start, such as for an activity
        // started before registration, from pushing the count below zero.
        if (startedCount > 0 && --startedCount == 0) {
            for (com.pridalio.android.gamebase.base.lifecycle.LifecycleListener listener : listeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
