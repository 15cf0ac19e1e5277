package com.game.sdk.plugin.analytics.applog;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.game.sdk.plugin.analytics.applog";
  public static final String BUILD_TYPE = "debug";
}
