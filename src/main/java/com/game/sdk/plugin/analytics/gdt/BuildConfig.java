package com.game.sdk.plugin.analytics.gdt;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.game.sdk.plugin.analytics.gdt";
  public static final String BUILD_TYPE = "debug";
}
