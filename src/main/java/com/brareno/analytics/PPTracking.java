/*
 * Exposes tracking-event logging, with a Factory that lazily creates one shared PPTrackingImpl.
 */
package com.brareno.analytics;

import android.content.Context;

import com.brareno.analytics.internal.PPTrackingImpl;

public interface PPTracking {
    class Factory {
        /**
         * Volatile so the double-checked locking below publishes a fully constructed instance to
         * other threads.
         */
        private static volatile PPTracking instance;

        public static PPTracking getInstance() {
            if (instance == null) {
                synchronized (PPTracking.class) {
                    if (instance == null) {
                        instance = new PPTrackingImpl();
                    }
                }
            }
            return instance;
        }
    }

    void logTrackingEvent(Context context, String type, String payload);
}
