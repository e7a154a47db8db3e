package com.pridalio.android.gamebase.base.log;

import android.util.Log;

/**
 * Writes the SDK's log lines to logcat. A null tag or message is written as "null".
 */
public final class Logger {

    private Logger() {
    }

    public static void v(String tag, String msg) {
        println(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        println(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(t));
    }

    /** Used before the SDK is initialized; priority is an android.util.Log priority. */
    public static void printLogBeforeInitialize(int priority, String tag, String msg) {
        println(priority, tag, msg);
    }

    private static void println(int priority, String tag, String msg) {
        Log.println(priority, String.valueOf(tag), String.valueOf(msg));
    }
}
