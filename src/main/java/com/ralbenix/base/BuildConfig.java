package com.ralbenix.base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralbenix.cdmmobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cdmmobile";
  public static final int VERSION_CODE = 1115;
  public static final String VERSION_NAME = "2.5";
}
