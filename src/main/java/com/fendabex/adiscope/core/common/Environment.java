package com.fendabex.adiscope.core.common;

import android.content.Context;

/**
 * Build-time settings of the SDK: this build talks to the production hosts and sends the app's
 * own package name.
 */
public class Environment {

    private static final boolean DEV_MODE = false;

    // Empty: the session init sends the app's own package name
    private static final String CUSTOM_PACKAGE_NAME = "";

    public static boolean isDevMode() {
        return DEV_MODE;
    }

    public static boolean useCustomPackageName() {
        return !CUSTOM_PACKAGE_NAME.isEmpty();
    }

    public static String getCustomPackageName(Context context) {
        return CUSTOM_PACKAGE_NAME;
    }
}
