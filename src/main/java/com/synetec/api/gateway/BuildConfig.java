package com.synetec.api.gateway;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String LIBRARY_PACKAGE_NAME = "com.synetec.api.gateway";
    public static final String BUILD_TYPE = "release";
    public static final String SDK_VERSION = "1.0.1.1";
}
