package com.normelor.android.iohawk.utils;

/**
 * 常量: the keys of MyApplication.preferences and of Intent extras.
 */
public class Constants {
    /** The web server; every request URL and image prefix is built on it. */
    public static final String SERVER_URL = "https://127.0.0.1:8080/";

    public static final String PREFERENCES_FIRST_IN = "first_in";
    public static final String PREFERENCES_CAR_STYLE = "car_style";
    public static final String PREFERENCES_ISCONNECT = "is_connect";
    public static final String PREFERENCES_PREFERENCE_UNIT = "preference_unit";
    public static final String PREFERENCES_SELECT_MODE = "select_mode";
    public static final String PREFERENCES_STARTUP_MODE = "startup_mode";
    public static final String PREFERENCES_WALK_MODE = "walk_mode";
    public static final String PREFERENCES_BLUETOOTH_PASSWORD = "bluetooth_password";
    /** An Intent extra for MainActivity. */
    public static final String PREFENCES_PERSONAL_MODE = "personal_mode";
}
