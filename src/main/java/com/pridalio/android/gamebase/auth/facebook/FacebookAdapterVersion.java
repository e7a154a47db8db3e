/*
 * Holds the Facebook adapter version string that the provider returns and logs.
 */
package com.pridalio.android.gamebase.auth.facebook;

public class FacebookAdapterVersion {
    public static final String ADAPTER_VERSION = "2.44.1";
}
