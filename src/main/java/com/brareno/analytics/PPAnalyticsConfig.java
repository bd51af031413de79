/*
 * Carries the "use analytics" switch from the SDK config into persistent storage. The Builder
 * takes the flag from its setter or from a config map. apply writes it to PPDataCacheManager, and
 * useAnalytics reads it back.
 */
package com.brareno.analytics;

import com.brareno.base.config.PPConfigAdapter;
import com.brareno.base.config.PPConfigBuilder;
import com.brareno.base.manager.PPDataCacheManager;

import java.util.Map;

public class PPAnalyticsConfig implements PPConfigAdapter {

    public static final String USE_ANALYTICS  = "use_analytics";

    private final Builder configBuilder;

    PPAnalyticsConfig(Builder builder) {
        this.configBuilder = builder;
    }

    @Override
    public void apply() {

        // Null means the flag was never set, so the previously stored value is kept rather than
        // overwritten.
        if( configBuilder.mUseAnalytics != null ) {
            PPDataCacheManager.putBoolean(USE_ANALYTICS, configBuilder.mUseAnalytics);
        }
    }

    public static boolean useAnalytics() {
        // Reports true when nothing has ever been stored.
        return PPDataCacheManager.getBoolean(USE_ANALYTICS, true);
    }

    public static class Builder extends PPConfigBuilder<PPAnalyticsConfig> {

        /**
         * Boxed so that "not set" stays distinct from false.
         */
        private Boolean mUseAnalytics;

        public Builder setUseAnalytics(boolean useAnalytics) {
            this.mUseAnalytics = useAnalytics;
            return this;
        }

        @Override
        public Builder setConfigMap(Map<String, Object> configMap) {

            // Only a present key changes the flag. A map without it leaves the builder untouched.
            if ( configMap.containsKey(USE_ANALYTICS) ) {
                setUseAnalytics((Boolean) configMap.get(USE_ANALYTICS));
            }

            return this;
        }

        @Override
        public PPAnalyticsConfig build() {
            return new PPAnalyticsConfig(this);
        }
    }
}
