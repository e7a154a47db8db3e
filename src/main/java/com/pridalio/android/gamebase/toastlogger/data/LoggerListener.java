/*
 * Gets each log's level, message and merged fields, including the user fields and the app key.
 */
package com.pridalio.android.gamebase.toastlogger.data;

import com.nhncloud.android.logger.LogLevel;

import java.util.Map;

/**
 * Told of each log the game sends, with the fields that went with it.
 */
public interface LoggerListener {
    void onLog(LogLevel level, String message, Map<String, Object> fields);
}
