/*
 * Holds purchase settings: the target store, the Onestore app id, and whether unfinished purchases
 * are retried on login. A Builder collects values from its setters or from a config map, and build
 * wraps it. apply writes only the values that were set into PPDataCacheManager under the public
 * keys. The static getters read them back from that cache with defaults, so they do not depend on
 * any config object still being around.
 */
package com.brareno.purchase;

import android.text.TextUtils;

import com.brareno.base.config.PPConfigAdapter;
import com.brareno.base.config.PPConfigBuilder;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.purchase.model.PPStore;

import java.util.Map;

public class PPPurchaseConfig implements PPConfigAdapter {

    public final static String STORE = "android_target_market";
    public final static String ONESTORE_APP_ID = "android_tstore_application_id";
    public final static String USE_RETRY_UNFINISHED_PURCHASE_ONLOGIN = "use_retry_unfinished_purchase_onlogin";

    private final Builder configBuilder;

    PPPurchaseConfig(final Builder configBuilder) {
        this.configBuilder = configBuilder;
    }

    @Override
    public void apply() {
        // Unset or empty values are not written, so they keep whatever was cached before.
        if (this.configBuilder.mStore != null) {
            PPDataCacheManager.putString(STORE, this.configBuilder.mStore.name());
        }
        if (!TextUtils.isEmpty(this.configBuilder.mOnestoreAppId)) {
            PPDataCacheManager.putString(ONESTORE_APP_ID, this.configBuilder.mOnestoreAppId);
        }
        if (this.configBuilder.mUseRetryUnfinishedPurchaseOnlogin != null) {
            PPDataCacheManager.putBoolean(USE_RETRY_UNFINISHED_PURCHASE_ONLOGIN, this.configBuilder.mUseRetryUnfinishedPurchaseOnlogin);
        }
    }

    public static PPStore getStore() {
        // The store is cached by enum name. valueOf throws IllegalArgumentException if the cached
        // string is not a PPStore name.
        return PPStore.valueOf(PPDataCacheManager.getString(STORE, PPStore.GOOGLEPLAY.name()));
    }

    public static String getOnestoreAppId() {
        return PPDataCacheManager.getString(ONESTORE_APP_ID, null);
    }

    public static boolean useRetryUnfinishedPurchaseOnlogin() {
        // Defaults to true when no value was ever applied.
        return PPDataCacheManager.getBoolean(USE_RETRY_UNFINISHED_PURCHASE_ONLOGIN, true);
    }

    public static class Builder extends PPConfigBuilder<PPPurchaseConfig> {

        private PPStore mStore;
        private String mOnestoreAppId;
        /**
         * A boxed Boolean, so null means "not set", which is distinct from false.
         */
        private Boolean mUseRetryUnfinishedPurchaseOnlogin;

        public Builder setStore(final PPStore store) {
            this.mStore = store;
            return this;
        }

        /**
         * The int is an enum ordinal, so its meaning follows PPStore's declaration order.
         * Out-of-range values throw ArrayIndexOutOfBoundsException.
         */
        public Builder setStore(final int store) {
            this.mStore = PPStore.values()[store];
            return this;
        }

        public Builder setOnestoreAppId(final String appId) {
            this.mOnestoreAppId = appId;
            return this;
        }

        public Builder setUseRetryUnfinishedPurchaseOnlogin(final boolean flag) {
            this.mUseRetryUnfinishedPurchaseOnlogin = flag;
            return this;
        }

        @Override
        public Builder setConfigMap(Map<String, Object> configMap) {
            // The store may come as an Integer ordinal, a String name or a PPStore. Any other type
            // throws ClassCastException. A present key with a null value sets the store back to
            // null.
            if (configMap.containsKey(STORE)) {
                Object store = configMap.get(STORE);
                if (store instanceof Integer) {
                    int index = (int)store;
                    setStore(PPStore.values()[index]);
                }
                else if (store instanceof String) {
                    String name = (String)store;
                    if ("TSTORE".equals(name)) {
                        setStore(PPStore.TSTORE);
                    }
                    else {
                        setStore(PPStore.valueOf(name));
                    }
                }
                else {
                    setStore((PPStore)store);
                }
            }
            if (configMap.containsKey(ONESTORE_APP_ID)) {
                // A non-String value throws ClassCastException.
                setOnestoreAppId((String)configMap.get(ONESTORE_APP_ID));
            }
            if (configMap.containsKey(USE_RETRY_UNFINISHED_PURCHASE_ONLOGIN)) {
                // The Boolean is unboxed for the boolean parameter, so a null value throws
                // NullPointerException.
                setUseRetryUnfinishedPurchaseOnlogin((Boolean)configMap.get(USE_RETRY_UNFINISHED_PURCHASE_ONLOGIN));
            }

            return this;
        }

        @Override
        public PPPurchaseConfig build() {
            return new PPPurchaseConfig(this);
        }
    }
}
