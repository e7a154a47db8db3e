/*
 * Fixed build constants for this library package: a release build with debugging off, plus its SDK
 * version string.
 */
package com.pridalio.android.gamebase.purchase.gg;

public final class GgBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.pridalio.android.gamebase.purchase.gg";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION = "2.44.1";
}
