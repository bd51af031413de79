package com.fendabex.adiscope.core.common;

import android.content.Context;

import com.fendabex.adiscope.core.log.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The Google advertising id, from Play services' AdvertisingIdClient.
 */
public class GoogleAdId {

    private static final String CLIENT_CLASS = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    // True when the Play services ads-identifier library is in the app
    public static boolean isAvailable() {
        try {
            Class.forName(CLIENT_CLASS, false, GoogleAdId.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Blocking: call off the main thread. "" when the id can't be had or ad tracking is limited.
     */
    public static String getAdId(Context context) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info != null && !info.isLimitAdTrackingEnabled() && info.getId() != null) {
                return info.getId();
            }
        } catch (Throwable t) {
            Logger.warn("google adid failed: " + t);
        }
        return "";
    }
}
