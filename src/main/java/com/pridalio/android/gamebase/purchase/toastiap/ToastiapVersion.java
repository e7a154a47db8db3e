/*
 * Re-exports the build config's SDK version, so the two values can never differ.
 */
package com.pridalio.android.gamebase.purchase.toastiap;

public class ToastiapVersion {
    public static final String SDK_VERSION = ToastiapBuildConfig.SDK_VERSION;
}
