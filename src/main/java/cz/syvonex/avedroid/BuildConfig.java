package cz.syvonex.avedroid;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "cz.syvonex.avedroid";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.1.127.64573";
    public static final int VERSION_CODE = 64573;
}
