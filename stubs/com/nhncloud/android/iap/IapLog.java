// Stand-in for the maker's SDK class com.nhncloud.android.iap.IapLog (not available): writes to the Android log.
package com.nhncloud.android.iap;

import android.util.Log;

public final class IapLog {
    private IapLog() {
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
