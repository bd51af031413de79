// Stand-in for Facebook Audience Network (not the real library): AudienceNetworkAds, the SDK's
// initialisation. initialize() finishes on the main thread and tells the init listener.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds {

    private static volatile boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static class InitResult {
        private final String message;

        InitResult(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class InitSettingsBuilder {
        private InitListener initListener;

        InitSettingsBuilder() {
        }

        public InitSettingsBuilder withInitListener(InitListener listener) {
            initListener = listener;
            return this;
        }

        /**
         * Unlike the real SDK, whose initialisation can fail, this one always succeeds: it posts
         * to the main looper, sets the flag and reports "Initialized".
         */
        public void initialize() {
            final InitListener listener = initListener;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initialized = true;
                    if (listener != null) {
                        listener.onInitialized(new InitResult("Initialized"));
                    }
                }
            });
        }
    }
}
