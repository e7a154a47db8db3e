package com.pridalio.android.gamebase.base;

import android.os.Looper;

/**
 * Thread checks.
 */
public final class Utils {

    private Utils() {
    }

    public static final class ThreadUtil {

        private ThreadUtil() {
        }

        /** Throws an IllegalStateException when called off the main thread. */
        public static void checkMainThread() {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("Must be called on the main thread.");
            }
        }
    }
}
