package com.garreza.langfang;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garreza.langfang";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.3.4";
  public static final int VERSION_CODE = 503;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
}
