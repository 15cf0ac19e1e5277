package com.xxx.sdk.unity;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.xxx.sdk.unity";
  public static final String BUILD_TYPE = "debug";
}
