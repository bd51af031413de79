/*
 * Keeps the context passed to initialize in a volatile field and answers version and foreground
 * queries from it; getAppContext returns null until initialize has run.
 */
package com.brareno.base.internal;

import android.app.ActivityManager;
import android.content.Context;

import com.brareno.base.PPBase;
import com.brareno.base.util.PPImageUtil;

import java.util.List;

/**
 * Holds the application context every SDK part reads through PPBase.Factory.
 */
public class PPBaseImpl implements PPBase {

    private static final String SDK_VERSION = "4.0.0";

    private volatile Context appContext;

    @Override
    public void initialize(Context context) {
        // The application context is preferred so no activity is kept alive by this field; the
        // given context is kept only when the application context is null.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        PPImageUtil.initialize(appContext);
    }

    @Override
    public Context getAppContext() {
        return appContext;
    }

    @Override
    public String getSdkVersion() {
        return SDK_VERSION;
    }

    @Override
    public boolean isAppForeground() {
        // Before initialize there is no package name to match, so the app counts as background.
        if (appContext == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager != null ? manager.getRunningAppProcesses() : null;
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only IMPORTANCE_FOREGROUND counts, so a visible or service importance of this
            // process gives false.
            if (process.processName.equals(appContext.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
