package com.pridalio.android.gamebase.base;

import com.pridalio.android.gamebase.base.log.Logger;

/**
 * Reads public static fields by class and field name.
 */
public final class ReflectionUtil {

    private static final String TAG = "ReflectionUtil";

    private ReflectionUtil() {
    }

    /** The String value of the field, or null when the class or field is missing or not a String. */
    public static String getStaticFieldValue(String className, String fieldName, boolean silent) {
        try {
            return (String) Class.forName(className).getField(fieldName).get(null);
        } catch (Exception e) {
            if (!silent) {
                Logger.w(TAG, "Cannot read " + className + "." + fieldName + " : " + e);
            }
            return null;
        }
    }
}
