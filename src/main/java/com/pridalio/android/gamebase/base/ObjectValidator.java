/*
 * Argument checks that end the call by throwing, unlike ParamValidator, which returns an error.
 * The message names the argument, for example 'context' must not be null.
 */
package com.pridalio.android.gamebase.base;

import android.app.Activity;
import android.content.Context;

/**
 * Argument checks that throw.
 */
public final class ObjectValidator {

    private ObjectValidator() {
    }

    /** Throws a NullPointerException naming the argument when it is null. */
    public static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("'" + name + "' must not be null.");
        }
    }

    /** Throws when the context is null, or, if an activity is required, when it is not one. */
    public static void checkContext(Context context, boolean activityRequired) {
        checkNotNull(context, "context");
        // The null check runs first, so a null context gives the NullPointerException even when an
        // Activity is required.
        if (activityRequired && !(context instanceof Activity)) {
            throw new IllegalArgumentException("'context' must be an Activity.");
        }
    }
}
