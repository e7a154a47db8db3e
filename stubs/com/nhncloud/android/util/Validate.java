// Stand-in for the maker's SDK class com.nhncloud.android.util.Validate (not available): argument and
// thread checks.
package com.nhncloud.android.util;

import android.os.Looper;

public final class Validate {
    private Validate() {
    }

    public static void runningOnUiThread(String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(message);
        }
    }
}
