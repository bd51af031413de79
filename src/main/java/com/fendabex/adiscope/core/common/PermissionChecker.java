package com.fendabex.adiscope.core.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Runtime permission test: true when every listed permission is granted (so an empty list gives
 * true).
 */
public class PermissionChecker {

    public static boolean hasPermissions(Context context, String... permissions) {
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasAllPermissions(Context context, String[] permissions) {
        return hasPermissions(context, permissions);
    }
}
