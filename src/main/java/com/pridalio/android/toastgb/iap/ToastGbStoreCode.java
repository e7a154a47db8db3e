/*
 * Holds store code strings as constants only, and the private constructor keeps the class from
 * being instantiated.
 */
package com.pridalio.android.toastgb.iap;

/**
 * The stores this build supports; the purchase adapter reads every field by reflection.
 */
public final class ToastGbStoreCode {
    public static final String GOOGLE_PLAY_STORE = "GG";
    public static final String ONESTORE = "ONESTORE";
    public static final String AMAZON = "AMAZON";

    private ToastGbStoreCode() {
    }
}
