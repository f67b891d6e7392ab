/*
 * Stands in for the class the Android Gradle plugin generates (this build has no Gradle): the
 * values of the release build, version as DeviceUtil reports it.
 */
package com.torvevex.devcomm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torvevex.devcomm";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 77;
  public static final String VERSION_NAME = "6.8.3";
}
