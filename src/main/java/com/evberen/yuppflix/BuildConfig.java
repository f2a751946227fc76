package com.evberen.yuppflix;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.evberen.yuppflix.androidtv";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "androidtv";
    public static final int VERSION_CODE = 4;
    public static final String VERSION_NAME = "1.0.3";
}
