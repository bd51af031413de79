/*
 * Keeps one Gson instance and the SDK version, builds the UserAgent from Build fields and the
 * app's package info, and reads and writes values in one private SharedPreferences file named by
 * PREFS, so a save and a load with the same key share storage. The other helpers stand alone: a
 * foreground check through ActivityManager, a lenient string-to-int parse, and a browser launch
 * that reports whether any activity took the URL. Nothing keeps a Context; each call takes one.
 */
package com.fendabex.adiscope.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.fendabex.adiscope.core.log.Logger;
import com.fendabex.adiscope.core.model.UserAgent;
import com.google.gson.Gson;

import java.util.List;

/**
 * Shared helpers of the SDK and its adapters: JSON, the user-agent header, preferences, browser.
 */
public class Utils {

    /**
     * Sent as the SDK field of every UserAgent.
     */
    private static final String SDK_VERSION = "1.0.0";

    private static final String PREFS = "adiscope";

    private static final Gson gson = new Gson();

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    // Gson is thread-safe, so one instance serves every request
    public static Gson getGson() {
        return gson;
    }

    /**
     * Device, OS, app and SDK facts sent as JSON in the user-agent header of every request.
     */
    public static UserAgent getUserAgent(Context context) {
        // Stays empty when the package lookup fails or the package has no versionName, so the
        // header is still built.
        String appVersion = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("getUserAgent: " + e);
        }
        return new UserAgent("android", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL,
                context.getPackageName(), appVersion, SDK_VERSION);
    }

    /**
     * True only when a running process whose name equals the package name has foreground
     * importance, so a secondary process named "pkg:remote" does not count; false when the service
     * or the process list is unavailable.
     */
    public static boolean isApplicationInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    // 0 for a missing or non-numeric value
    public static int convertStringToInt(String value) {
        try {
            // trim allows surrounding spaces: " 42 " gives 42, while "4.2", "" or null (trim
            // throws NullPointerException) give 0.
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static String loadString(Context context, String key) {
        // A key never saved reads as "" here and as 0 from loadLong.
        return prefs(context).getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        // apply writes to disk in the background, but a load right after it in the same process
        // already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static long loadLong(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }

    public static void saveLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    // Opens the url in the browser; false when nothing can open it
    public static boolean openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because the context may not be an Activity, and starting an activity from another
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.warn("openUrl: " + e);
            return false;
        }
    }

    /**
     * Every load and save goes through this one file, so keys must be unique across the SDK.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
