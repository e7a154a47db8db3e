/*
 * Non-instantiable holder of callback interfaces; MessageCallback receives the message that
 * ObserverDispatcher.Handler builds.
 */
package com.pridalio.android.gamebase.observer;

/**
 * Callbacks of the observer layer.
 */
public final class ObserverCallbacks {

    private ObserverCallbacks() {
    }

    public interface MessageCallback {
        void onMessage(ObserverMessage observerMessage);
    }
}
