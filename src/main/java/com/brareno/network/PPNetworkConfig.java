/*
 * Collects network settings and pushes them into shared state. A Builder gathers the API server,
 * the local development addresses and the request timeout, either through setters or from a config
 * map. build wraps the builder, and apply then writes the server and timeout into
 * PPDataCacheManager and the addresses into PPApiServer.LOCAL. PPNetwork and getRequestTimeout
 * read these values back from the cache.
 */
package com.brareno.network;

import android.text.TextUtils;

import com.brareno.base.config.PPConfigAdapter;
import com.brareno.base.config.PPConfigBuilder;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.network.model.PPApiServer;

import java.util.Map;

public class PPNetworkConfig implements PPConfigAdapter {

    public static final String API_SERVER = "target_server";
    public static final String DEVELOP_ENV_API_SERVER_ADDRESS = "develop_env_api_server_address";
    public static final String DEVELOP_ENV_WEB_SERVER_ADDRESS = "develop_env_web_server_address";
    public static final String REQUEST_TIMEOUT = "request_timeout";

    public static class Builder extends PPConfigBuilder<PPNetworkConfig> {
        private PPApiServer mApiServer;

        private String mDevApiServerAddress;

        private String mDevWebServerWebAddress;
        private Long mRequestTimeout;

        public Builder() {
        }

        public Builder setApiServer(PPApiServer apiServer) {
            mApiServer = apiServer;
            return this;
        }

        /**
         * serverType is used as an enum ordinal; for example, 0 picks the first constant of
         * PPApiServer.values(). An index outside the constants throws
         * ArrayIndexOutOfBoundsException.
         */
        public Builder setApiServer(int serverType) {
            mApiServer = PPApiServer.values()[serverType];
            return this;
        }

        public Builder setDevApiServerAddress(String address) {
            mDevApiServerAddress = address;
            return this;
        }

        public Builder setDevWebServerWebAddress(String address) {
            mDevWebServerWebAddress = address;
            return this;
        }

        public Builder setRequestTimeout(long timeout) {
            mRequestTimeout = timeout;
            return this;
        }

        @Override
        public Builder setConfigMap(Map<String, Object> config) {
            // The server entry may be an Integer ordinal, a String constant name or a PPApiServer;
            // any other non-null type fails the cast with ClassCastException.
            if (config.containsKey(API_SERVER)) {
                Object apiServer = config.get(API_SERVER);
                PPApiServer pApiServer;
                if (apiServer instanceof Integer) {
                    pApiServer = PPApiServer.values()[(Integer)apiServer];
                } else if (apiServer instanceof String) {
                    pApiServer = PPApiServer.valueOf((String)apiServer);
                } else {
                    pApiServer = (PPApiServer)apiServer;
                }
                // Unlike the setter path, addresses from the map are written to PPApiServer.LOCAL
                // right here rather than at apply, and only when the chosen server is LOCAL.
                if (pApiServer == PPApiServer.LOCAL) {
                    if (config.containsKey(DEVELOP_ENV_API_SERVER_ADDRESS)) {
                        PPApiServer.LOCAL.setAddress((String)config.get(DEVELOP_ENV_API_SERVER_ADDRESS));
                    }
                    if (config.containsKey(DEVELOP_ENV_WEB_SERVER_ADDRESS)) {
                        PPApiServer.LOCAL.setWebAddress((String)config.get(DEVELOP_ENV_WEB_SERVER_ADDRESS));
                    }
                }
                setApiServer(pApiServer);
            }

            if (config.containsKey(REQUEST_TIMEOUT)) {
                // The value must be a Long; an Integer such as 5000 would throw
                // ClassCastException.
                setRequestTimeout((Long)config.get(REQUEST_TIMEOUT));
            }
            return this;
        }

        @Override
        public PPNetworkConfig build() {
            return new PPNetworkConfig(this);
        }
    }

    private final Builder configBuilder;

    /*package*/ PPNetworkConfig(Builder builder) {
        // Keeps the builder itself, so apply reads whatever its fields hold when apply runs.
        this.configBuilder = builder;
    }

    @Override
    public void apply() {
        if (configBuilder.mApiServer != null) {
            PPNetwork.setApiServer(configBuilder.mApiServer);
        }

        // Empty or null addresses are skipped, which leaves any address LOCAL already had.
        if (!TextUtils.isEmpty(configBuilder.mDevApiServerAddress)) {
            PPApiServer.LOCAL.setAddress(configBuilder.mDevApiServerAddress);
        }

        if (!TextUtils.isEmpty(configBuilder.mDevWebServerWebAddress)) {
            PPApiServer.LOCAL.setWebAddress(configBuilder.mDevWebServerWebAddress);
        }

        if (configBuilder.mRequestTimeout != null) {
            PPDataCacheManager.putLong(REQUEST_TIMEOUT, configBuilder.mRequestTimeout);
        }
    }

    public static long getRequestTimeout(){
        // Falls back to 10000 when apply has stored no timeout; PPNetwork passes this value to
        // each PPTask it creates.
        return PPDataCacheManager.getLong(REQUEST_TIMEOUT, 10000);
    }
}
