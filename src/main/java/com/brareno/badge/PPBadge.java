package com.brareno.badge;

import android.content.Context;

import com.brareno.badge.internal.PPBadgeImpl;

/**
 * The app icon's badge count.
 */
public interface PPBadge {

    int getBadgeCount();

    /**
     * Stores the count and hands it to the launcher.
     *
     * @param reserved callers always pass 0; it is not used
     */
    void setBadgeCount(Context context, int count, int reserved);

    class Factory {
        private static volatile PPBadge instance;

        public static PPBadge getInstance() {
            if (instance == null) {
                synchronized (PPBadge.class) {
                    if (instance == null) {
                        instance = new PPBadgeImpl();
                    }
                }
            }
            return instance;
        }
    }
}
