package com.brareno.banner;

import android.app.Activity;

import com.brareno.banner.internal.PPBannerImpl;
import com.brareno.base.callback.PPCallback;

public interface PPBanner {

    /**
     * Check maintenance inspection page
     * @param activity parent Activity
     * @param callback result callback
     */
    void checkMaintenanceBanner(Activity activity, PPCallback<Void> callback);

    /**
     * Open promotion(banner) page
     * @param activity parent Activity
     * @param callback result callback
     */
    void openPromotionBanner(Activity activity, String payload, PPCallback<Void> callback);

    class Factory {
        private static volatile PPBanner instance;

        /**
         * Double-checked locking: the volatile field lets other threads see a fully built
         * PPBannerImpl, and the lock makes sure only one instance is created per process.
         */
        public static PPBanner getInstance() {
            if (instance == null) {
                synchronized (PPBanner.class) {
                    if (instance == null) {
                        instance = new PPBannerImpl();
                    }
                }
            }
            return instance;
        }
    }
}
