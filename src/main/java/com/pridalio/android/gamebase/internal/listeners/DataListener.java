package com.pridalio.android.gamebase.internal.listeners;

/**
 * Receives the data GamebaseCore dispatches, such as the result of an initialization.
 */
public interface DataListener {
    <T> void onResult(T data);
}
