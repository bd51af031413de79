/*
 * Declares the SDK's base services (initialise with a Context, app context, SDK version,
 * foreground state) and a factory for one shared implementation.
 */
package com.brareno.base;

import android.content.Context;

import com.brareno.base.internal.PPBaseImpl;

public interface PPBase {

    public void initialize(Context context);

    public Context getAppContext();

    public String getSdkVersion();

    public boolean isAppForeground();

    static class Factory {

        private static volatile PPBase instance;

        public static PPBase getInstance() {

            if (instance == null) {
                synchronized (PPBase.class) {
                    // Checked again under the lock so that racing first callers create only one
                    // PPBaseImpl; volatile makes the finished object visible to other threads.
                    if (instance == null) {
                        instance = new PPBaseImpl();
                    }
                }
            }

            return instance;
        }
    }
}
