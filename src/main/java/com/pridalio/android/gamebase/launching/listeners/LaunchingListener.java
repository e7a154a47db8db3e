package com.pridalio.android.gamebase.launching.listeners;

/**
 * Marker parent of the launching listeners.
 */
public interface LaunchingListener {
}
