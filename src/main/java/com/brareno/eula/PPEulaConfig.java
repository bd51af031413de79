/*
 * Stores a host-supplied night-time marketing flag in PPDataCacheManager, and other code reads it
 * back through useMarketingNight. The Builder takes the flag directly or from a config map, build
 * wraps the builder, and apply writes the flag; until then readers see whatever was cached before,
 * or false.
 */
package com.brareno.eula;

import com.brareno.base.config.PPConfigAdapter;
import com.brareno.base.config.PPConfigBuilder;
import com.brareno.base.manager.PPDataCacheManager;

import java.util.Map;

public class PPEulaConfig implements PPConfigAdapter {
    public static final String USE_MARKETING_NIGHT = "use_marketing_night";
    private final Builder configBuilder;

    /**
     * A missing cached value reads as false.
     */
    public static boolean useMarketingNight() {
        return PPDataCacheManager.getBoolean(USE_MARKETING_NIGHT, false);
    }

    PPEulaConfig(Builder builder) {
        this.configBuilder = builder;
    }

    @Override
    public void apply() {
        // Null means the flag was never set on the builder, so apply leaves any previously cached
        // value as it is.
        if (configBuilder.mUseMarketingNight != null) {
            PPDataCacheManager.putBoolean(USE_MARKETING_NIGHT, configBuilder.mUseMarketingNight);
        }
    }

    public static class Builder extends PPConfigBuilder<PPEulaConfig> {
        /**
         * Boxed so that "not set" (null) can be told apart from an explicit false.
         */
        private Boolean mUseMarketingNight;

        public Builder setUseMarketingNight(boolean enable){
            mUseMarketingNight = enable;
            return this;
        }

        @Override
        public Builder setConfigMap(Map<String, Object> map) {
            // Needs a non-null Boolean under this key, because the value is cast and then unboxed
            // into the boolean parameter.
            if (map.containsKey(USE_MARKETING_NIGHT)) {
                setUseMarketingNight((Boolean) map.get(USE_MARKETING_NIGHT));
            }
            return this;
        }

        @Override
        public PPEulaConfig build() {
            return new PPEulaConfig(this);
        }
    }
}
