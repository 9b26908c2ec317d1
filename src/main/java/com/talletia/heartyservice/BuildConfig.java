package com.talletia.heartyservice;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.talletia.heartyservice";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "Tencent";
    public static final int VERSION_CODE = 1000002;
    public static final String VERSION_NAME = "11.0.0.2109091344";
}
