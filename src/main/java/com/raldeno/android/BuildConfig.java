package com.raldeno.android;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.raldeno.android";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "raldeno";
    public static final int VERSION_CODE = 320;
    public static final String VERSION_NAME = "3.2.0";
    public static final String API_VERSION = "1.3.4";
    public static final String URL_ENDPOINT = "https://api.rewards-app.example/api";
}
