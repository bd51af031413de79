package com.fendabex.adiscope.core.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device facts the SDK sends or checks.
 */
public class DeviceId {

    private static final String PREFS = "adiscope_device";
    private static final String KEY_UDID = "udid";

    /**
     * The device's ANDROID_ID; where there is none, a random id made once and kept in the SDK's
     * preferences. Safe to call off the main thread.
     */
    public static synchronized String getUdid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String udid = prefs.getString(KEY_UDID, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UDID, udid).commit();
        }
        return udid;
    }

    // Height in px of a full-width banner row: half the screen width (a 2:1 banner)
    public static int getBannerHeight(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels / 2;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
