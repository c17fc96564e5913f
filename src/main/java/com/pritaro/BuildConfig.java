package com.pritaro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pritaro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "findlostProd";
  public static final int VERSION_CODE = 53;
  public static final String VERSION_NAME = "1.91";
  public static final String FLAVOR_TYPE = "Findlost";
  public static final String PARSE_APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID";
  public static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";
}
