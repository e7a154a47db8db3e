/*
 * Three read-only settings from the client section of the launching reply. logLevel and appKey
 * stay raw strings, and useFlag is false when absent.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Settings of the internal report: whether it is used, its log level and log app key.
 */
public class LaunchingStability extends ValueObject {
    private boolean useFlag;
    private String logLevel;
    private String appKey;

    public boolean isUseFlag() {
        return useFlag;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public String getAppKey() {
        return appKey;
    }
}
