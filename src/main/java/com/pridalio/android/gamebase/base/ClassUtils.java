/*
 * Uses reflection to collect the String constants of a class found by name. A failure partway
 * through keeps whatever was collected so far.
 */
package com.pridalio.android.gamebase.base;

import com.pridalio.android.gamebase.base.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the constants of a class by its name.
 */
public final class ClassUtils {

    private static final String TAG = "ClassUtils";

    private ClassUtils() {
    }

    /** The values of the public static String fields of the class; empty when the class is missing. */
    public static List<String> getStringsInClass(String className, boolean silent) {
        List<String> strings = new ArrayList<>();
        try {
            for (Field field : Class.forName(className).getFields()) {
                // getFields returns only public fields, inherited ones included. The type must be
                // exactly String, and get(null) works because the field is static.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                    strings.add((String) field.get(null));
                }
            }
        } catch (Exception e) {
            // With silent set, a missing class or an unreadable field yields the partial or empty
            // list with no warning.
            if (!silent) {
                Logger.w(TAG, "Cannot read the strings of " + className + " : " + e);
            }
        }
        return strings;
    }
}
