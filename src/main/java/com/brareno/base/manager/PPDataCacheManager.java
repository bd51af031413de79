/*
 * Static getters and setters over one private preferences file named brareno_cache, fetched again
 * on every call from the context PPBase holds; each setter opens an editor, changes one key and
 * applies it.
 */
package com.brareno.base.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.brareno.base.PPBase;

/**
 * The SDK's persistent key/value store (SharedPreferences of the app context that PPBase holds).
 * PPBase must be initialised first.
 */
public class PPDataCacheManager {

    private static final String PREF_NAME = "brareno_cache";

    private static SharedPreferences getPreferences() {
        Context context = PPBase.Factory.getInstance().getAppContext();
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // following get sees the new value but no write failure is reported.
        getPreferences().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        // A key stored under another type makes the SharedPreferences getter throw
        // ClassCastException rather than return the default.
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
