/*
 * Build constants for the Google auth library, marking a release build with debugging turned off.
 */
package com.pridalio.android.gamebase.auth.google;

public final class GoogleBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.pridalio.android.gamebase.auth.google";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.44.1";
}
