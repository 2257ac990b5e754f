package com.brimemex.mhxzx.sea;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brimemex.mhxzx.sea";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 212100178;
  public static final String VERSION_NAME = "2.121.178";
}
