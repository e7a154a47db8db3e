/*
 * Single callback that receives each ObserverMessage an ObserverSource notifies.
 */
package com.pridalio.android.gamebase.observer;

/**
 * Hears every observer message (launching, heartbeat, network, ...).
 */
public interface Observer {
    void onUpdate(ObserverMessage observerMessage);
}
