/*
 * Build constants for the Facebook auth library: a release build with debugging off, versioned
 * like the adapter.
 */
package com.pridalio.android.gamebase.auth.facebook;

public final class FacebookBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.pridalio.android.gamebase.auth.facebook";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.44.1";
}
