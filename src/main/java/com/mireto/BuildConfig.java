package com.mireto;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.mireto.zxx";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 40008;
  public static final String VERSION_NAME = "4.0.8";
  public static final String API_SERVER = "https://www.edu-server.example";
  public static final String SERVER_DOMAIN = "www.edu-server.example";
  public static final boolean FEATURE_CLASS = false;
  public static final boolean FEATURE_FORCE_CLOSE_UPDATE = false;
}
