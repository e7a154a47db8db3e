/*
 * Static log front shared by the whole app. initialize sets the app key and empties the user
 * fields, and setUserField adds fields that every later log carries. Each log prints one line and
 * tells the listener.
 */
package com.pridalio.android.gamebase.toastlogger;

import android.content.Context;

import com.nhncloud.android.logger.LogLevel;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game's log front: each log goes out with the user fields and the app key, is printed, and
 * is told to the listener.
 */
public final class ToastLoggerRequester {
    private static final String TAG = "ToastLogger";

    private static volatile LoggerConfiguration configuration;
    private static volatile LoggerListener listener;
    private static final Map<String, Object> userFields = new ConcurrentHashMap<>();

    private ToastLoggerRequester() {
    }

    /** Starts over with config and no user fields. */
    public static void initialize(Context context, LoggerConfiguration config) {
        configuration = config;
        // Fields set before initialize are lost, so setUserField calls must come after it.
        userFields.clear();
    }

    public static void log(LogLevel level, String message) {
        log(level, message, (Map<String, String>) null);
    }

    public static void log(LogLevel level, String format, Object... args) {
        // Locale.ROOT keeps numbers formatted the same under every device locale; the cast picks
        // the Map overload.
        log(level, String.format(Locale.ROOT, format, args), (Map<String, String>) null);
    }

    public static void log(LogLevel level, String message, Map<String, String> fields) {
        // Later puts win, in this order: user fields, then this call's fields, then appKey.
        // Example: user field a=1 and call field a="2" give a="2".
        Map<String, Object> all = new HashMap<>(userFields);
        if (fields != null) {
            all.putAll(fields);
        }
        if (configuration != null) {
            all.put("appKey", configuration.getAppKey());
        }
        String line = "[" + level + "] " + message + " " + all;
        // DEBUG and INFO print as info; every other level prints as a warning.
        if (level == LogLevel.DEBUG || level == LogLevel.INFO) {
            Logger.i(TAG, line);
        } else {
            Logger.w(TAG, line);
        }
        // Read once, so a listener replaced on another thread cannot change between the null check
        // and the call.
        LoggerListener current = listener;
        if (current != null) {
            current.onLog(level, message, all);
        }
    }

    public static void setUserField(String key, Object value) {
        userFields.put(key, value);
    }

    public static void setLoggerListener(LoggerListener loggerListener) {
        listener = loggerListener;
    }
}
