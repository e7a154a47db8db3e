// Stand-in for the maker's SDK class com.nhncloud.android.util.UiThreadHelper (not available): posts work
// to the main looper.
package com.nhncloud.android.util;

import android.os.Handler;
import android.os.Looper;

public final class UiThreadHelper {
    private UiThreadHelper() {
    }

    /**
     * Always posts, so the task never runs inside the caller's call.
     */
    public static void runOnUiThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
