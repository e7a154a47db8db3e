/*
 * Holds one process-wide flag that starts false. Being volatile, a value set on one thread is seen
 * by later reads on other threads.
 */
package com.pridalio.android.gamebase.base;

/**
 * Process-wide settings of the base layer.
 */
public final class BaseEnvironment {

    private static volatile boolean pushSuppressionEnabled = false;

    private BaseEnvironment() {
    }

    /** Whether notifications may be suppressed while the app is in the foreground. */
    public static boolean isPushSuppressionEnabled() {
        return pushSuppressionEnabled;
    }

    public static void setPushSuppressionEnabled(boolean enabled) {
        pushSuppressionEnabled = enabled;
    }
}
