/*
 * Fixed build constants for the push library package: a release build with debugging off, plus its
 * SDK version.
 */
package com.pridalio.android.gamebase.push;

public final class PushBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.pridalio.android.gamebase.push";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION = "2.44.1";
}
