package com.pelvero.jz3d;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.indie.jz3d.google.sea";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "jhseagoogle";
    public static final int VERSION_CODE = 225;
    public static final String VERSION_NAME = "2.2.5";
}
