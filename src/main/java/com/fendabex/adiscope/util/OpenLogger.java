package com.fendabex.adiscope.util;

import android.util.Log;

/**
 * Logger for the mediation adapters, under the "AdiscopeAdapter" tag.
 */
public class OpenLogger {

    private static final String TAG = "AdiscopeAdapter";

    public static void logw(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void loge(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
