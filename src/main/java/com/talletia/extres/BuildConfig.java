package com.talletia.extres;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talletia.extres";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "MiFavor";
  public static final int VERSION_CODE = 110010;
  public static final String VERSION_NAME = "11.0.010.002.2108301013";
}
