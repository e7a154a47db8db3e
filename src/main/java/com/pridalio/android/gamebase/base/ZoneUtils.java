package com.pridalio.android.gamebase.base;

/**
 * Names the server zone of a zone type; a zone that is neither alpha nor beta is the real one.
 */
public final class ZoneUtils {

    private ZoneUtils() {
    }

    public static boolean isAlpha(String zoneType) {
        return "alpha".equalsIgnoreCase(zoneType);
    }

    public static boolean isBeta(String zoneType) {
        return "beta".equalsIgnoreCase(zoneType);
    }
}
