/*
 * Carries an app id, key and secret from Builder into PPApp's cached values when apply() is
 * called. Only a non-zero id and a non-empty key or secret overwrite the cache; unset fields leave
 * the cached or manifest-derived value. The config keeps the builder itself, so builder changes
 * made after build() still show in apply().
 */
package com.brareno.app;

import android.text.TextUtils;

import com.brareno.base.config.PPConfigAdapter;
import com.brareno.base.config.PPConfigBuilder;

import java.util.Map;

public class PPAppConfig implements PPConfigAdapter {

    private final Builder configBuilder;

    PPAppConfig(Builder builder) {
        configBuilder = builder;
    }
    
    /**
     * Keys read from the map passed to setConfigMap.
     */
    public static final String APP_ID = "app_id";
    public static final String APP_SECRET = "app_secret";
    public static final String APP_KEY = "app_key";

    @Override
    public void apply() {
        // An id of 0 counts as unset.
        if (configBuilder.mAppId != 0) {
            PPApp.setAppId(configBuilder.mAppId);
        }
        if (!TextUtils.isEmpty(configBuilder.mAppKey)) {
            PPApp.setAppKey(configBuilder.mAppKey);
        }
        if (!TextUtils.isEmpty(configBuilder.mAppSecret)) {
            PPApp.setAppSecret(configBuilder.mAppSecret);
        }
    }

    public static class Builder extends PPConfigBuilder<PPAppConfig> {

        private long mAppId;

        private String mAppSecret;

        private String mAppKey;

        public Builder setAppId(long appId) {
            mAppId = appId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            mAppKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            mAppSecret = appSecret;
            return this;
        }

		@Override
		public Builder setConfigMap(Map<String, Object> config) {

            if (config.containsKey(APP_ID)) {
                Object id = config.get(APP_ID);
                // Integer ids are widened and String ids parsed, e.g. "123456" becomes 123456L. A
                // non-numeric or null string throws NumberFormatException, and any other type
                // throws ClassCastException.
                if (id instanceof Integer) {
                    setAppId((Integer) id);
                } else if (id instanceof Long) {
                    setAppId((Long) id);
                } else {
                    setAppId(Long.valueOf((String) id));
                }
            }
            if (config.containsKey(APP_KEY)) {
                setAppKey((String) config.get(APP_KEY));
            }
            if (config.containsKey(APP_SECRET)) {
                setAppSecret((String) config.get(APP_SECRET));
            }

            return this;
		}

		@Override
		public PPAppConfig build() {
            return new PPAppConfig(this);
        }
    }

}
