// Stand-in for the Google Mobile Ads SDK (not the real library): MobileAds, the SDK entry point.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Holds the SDK's started state. Ads load whether or not it was started, as the adapter starts it
 * and reports success at once.
 */
public class MobileAds {

    private static volatile boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
