package com.ralvitra.yxhz;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralvitra.yxhz";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "_133120";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.0.0.17";
}
