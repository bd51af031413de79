package com.fendabex.adiscope.core.log;

import android.util.Log;

/**
 * The ad SDK's one logger (every part of the SDK logs through this class). Writes to logcat
 * under the "Adiscope" tag.
 */
public class Logger {

    private static final String TAG = "Adiscope";

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(String message) {
        debug(message);
    }

    public static void log(String message) {
        debug(message);
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, String.valueOf(message), t);
    }
}
