package com.pridalio.android.gamebase.internal.listeners;

/**
 * Told when GamebaseSystemInfo changes, e.g. with a GamebaseSystemInfoStoreCodeChangedResult.
 */
public interface SystemInfoListener {
    <T> void onSystemInfoChanged(T data);
}
