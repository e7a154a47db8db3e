/*
 * Holds the app key that ToastLoggerRequester adds to every log's fields as "appKey".
 */
package com.pridalio.android.gamebase.toastlogger;

/**
 * Settings of the game's log front: the log service app key.
 */
public final class LoggerConfiguration {
    private final String appKey;

    public LoggerConfiguration(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
