/*
 * Holds five fixed public String constants; each value matches its field name, except ANDROID,
 * which is mixed-case.
 */
package com.pridalio.android.gamebase.constants;

public class GamebaseConstants {
    public final static String TEMPORARY = "TEMPORARY";
    public final static String PERMANENT = "PERMANENT";

    public final static String ANDROID = "Android";
    public final static String AOS = "AOS";
    public final static String NATIVE = "NATIVE";
}
