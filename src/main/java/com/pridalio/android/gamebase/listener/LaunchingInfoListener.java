/*
 * Abstract callback for new launching information; subclasses such as GamebaseObserver implement
 * onLaunchingInfoUpdate.
 */
package com.pridalio.android.gamebase.listener;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

/**
 * Told by LaunchingManager each time new launching information arrives.
 */
public abstract class LaunchingInfoListener {
    public abstract void onLaunchingInfoUpdate(LaunchingInfo launchingInfo);
}
