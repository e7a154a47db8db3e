package com.pridalio.android.gamebase;

/**
 * SDK Version for Gamebase
 *
 */
public class GamebaseVersion {

    /**
     * Version Info for Gamebase
     */
    public static final String SDK_VERSION = "2.44.1";
}
