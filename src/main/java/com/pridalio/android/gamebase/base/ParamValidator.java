/*
 * Returns an invalid-parameter error so callers can hand it to a callback. For example,
 * validateNotNull(null, "userId") gives code 3 with the message Invalid parameter. 'userId' is
 * null.
 */
package com.pridalio.android.gamebase.base;

/**
 * Argument checks that give an error (code 3) instead of throwing.
 */
public final class ParamValidator {

    private static final String DOMAIN = "com.pridalio.android.gamebase.base.ParamValidator";

    private ParamValidator() {
    }

    /** Null when the value is present, else an invalid-parameter error naming it. */
    public static GamebaseException validateNotNull(Object value, String name) {
        return value != null ? null : GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "'" + name + "' is null.");
    }
}
