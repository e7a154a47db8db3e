package com.pridalio.android.gamebase.base.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * String helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /** True for null or "". */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** Upper-cases the first character only; null or "" is returned as is. */
    public static String capitalize(String text) {
        if (isEmpty(text)) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    public static String getStackTraceString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** "[a, b]" for a list, "null" for null. */
    public static String listToString(List<?> list) {
        return String.valueOf(list);
    }
}
