/*
 * Combines the launching-info callback with Observer and leaves onLaunchingInfoUpdate abstract;
 * subclasses override onUpdate only for the messages they need.
 */
package com.pridalio.android.gamebase.observer;

import com.pridalio.android.gamebase.listener.LaunchingInfoListener;

/**
 * Base of SDK modules that follow launching info and observer messages; onUpdate does nothing
 * unless overridden.
 */
public abstract class GamebaseObserver extends LaunchingInfoListener implements Observer {

    @Override
    public void onUpdate(ObserverMessage observerMessage) {
    }
}
