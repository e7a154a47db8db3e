package com.pridalio.android.gamebase.base.lifecycle;

/**
 * Told when the app comes to the foreground or goes to the background.
 */
public interface LifecycleListener {
    void onForeground();

    void onBackground();
}
