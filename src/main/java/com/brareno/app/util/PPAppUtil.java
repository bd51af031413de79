/*
 * Static helpers that read the host package's information through PackageManager and its
 * resources. Every method works on context.getPackageName(), so it describes the app the code runs
 * in. Package lookups that fail are logged through logger and turned into null, or 0 for the
 * version code, instead of an exception.
 */
package com.brareno.app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

import java.security.MessageDigest;

/**
 * Facts about the host app, read from its manifest and resources.
 */
public class PPAppUtil {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPAppUtil.class);

    /**
     * The host's value for name: a {@code <meta-data>} of the application (a number is given as its
     * text) or else a string resource of that name. null when neither exists.
     */
    public static String getString(Context context, String name) {
        // A null context or name returns null before any lookup.
        if (context == null || name == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Meta-data wins over a string resource with the same name. A key that is present but
            // holds null counts as absent.
            if (metaData != null && metaData.get(name) != null) {
                return String.valueOf(metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            logger.w(e);
        }
        // getIdentifier returns 0 when no string resource has that name, which becomes the null
        // result.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : null;
    }

    /**
     * Base64 of the SHA-1 digest of the app's first signing certificate, or null.
     */
    @SuppressWarnings("deprecation")
    public static String getAppSignature(Context context) {
        try {
            // GET_SIGNATURES is deprecated, hence the suppression on this method.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            // Only the first certificate is hashed; other signers are ignored. The 20-byte SHA-1
            // digest becomes 28 Base64 characters, with no line break because of NO_WRAP.
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(signatures[0].toByteArray());
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            logger.w(e);
            return null;
        }
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static String getAppVerName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : null;
    }

    @SuppressWarnings("deprecation")
    public static int getAppVerCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 stands for an unreadable package.
        return info != null ? info.versionCode : 0;
    }

    public static Drawable getAppIcon(Context context) {
        return context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0: only the basic fields versionName and versionCode are read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            logger.w(e);
            return null;
        }
    }
}
