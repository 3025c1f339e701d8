package com.zenvelia.hummart;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zenvelia.hummart";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 89;
    public static final String VERSION_NAME = "7.9";
}
