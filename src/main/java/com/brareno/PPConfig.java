/*
 * Gathers the settings of each SDK module into one object that applies them together. Builder
 * creates a module builder only when its accessor is first called, handing it the outer Builder so
 * chained calls can return there. build() turns each created builder into its module config, and
 * PPConfig.apply() then runs those configs one after another in a fixed module order.
 */
package com.brareno;

import com.brareno.analytics.PPAnalyticsConfig;
import com.brareno.app.PPAppConfig;
import com.brareno.base.config.PPConfigAdapter;
import com.brareno.base.config.PPConfigBuilder;
import com.brareno.base.config.PPOptionConfig;
import com.brareno.base.config.PPScreenConfig;
import com.brareno.device.PPDeviceConfig;
import com.brareno.eula.PPEulaConfig;
import com.brareno.external.PPExternalConfig;
import com.brareno.network.PPNetworkConfig;
import com.brareno.purchase.PPPurchaseConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The SDK's settings, handed to PPSdk.initialize or PPSdk.setConfig. Built with PPConfig.Builder,
 * whose module builders return to it with and():
 * <pre>
 * new PPConfig.Builder()
 *         .App().setAppId(1).setAppKey("key").setAppSecret("secret").and()
 *         .Network().setApiServer(PPApiServer.QA).and()
 *         .build();
 * </pre>
 * apply() applies each module's settings that were given.
 */
public class PPConfig implements PPConfigAdapter {

    /**
     * Holds the configs in build() order; the list is kept as passed and is not copied.
     */
    private final List<PPConfigAdapter> configs;

    private PPConfig(List<PPConfigAdapter> configs) {
        this.configs = configs;
    }

    @Override
    public void apply() {
        // Runs in list order: option, app, network, device, analytics, screen, eula, purchase,
        // external. A module whose accessor was never called has no entry here and is not applied
        // at all.
        for (PPConfigAdapter config : configs) {
            config.apply();
        }
    }

    public static class Builder {
        private PPOptionConfig.Builder option;
        private PPAppConfig.Builder app;
        private PPNetworkConfig.Builder network;
        private PPDeviceConfig.Builder device;
        private PPAnalyticsConfig.Builder analytics;
        private PPScreenConfig.Builder screen;
        private PPEulaConfig.Builder eula;
        private PPPurchaseConfig.Builder purchase;
        private PPExternalConfig.Builder external;

        /**
         * Links the module builder to this Builder before it is stored and returns it with its own
         * type B, so each accessor returns the concrete module builder without a cast.
         */
        private <B extends PPConfigBuilder<?>> B attach(B builder) {
            builder.setBuilder(this);
            return builder;
        }

        public PPOptionConfig.Builder Option() {
            // The first call creates and attaches the builder and later calls return that same
            // one. So App().setAppId(1).and() followed later by App().setAppKey("key") both land
            // on one builder, and build() yields a single app config holding both values.
            return option != null ? option : (option = attach(new PPOptionConfig.Builder()));
        }

        public PPAppConfig.Builder App() {
            return app != null ? app : (app = attach(new PPAppConfig.Builder()));
        }

        public PPNetworkConfig.Builder Network() {
            return network != null ? network : (network = attach(new PPNetworkConfig.Builder()));
        }

        public PPDeviceConfig.Builder Device() {
            return device != null ? device : (device = attach(new PPDeviceConfig.Builder()));
        }

        public PPAnalyticsConfig.Builder Analytics() {
            return analytics != null ? analytics : (analytics = attach(new PPAnalyticsConfig.Builder()));
        }

        public PPScreenConfig.Builder Screen() {
            return screen != null ? screen : (screen = attach(new PPScreenConfig.Builder()));
        }

        public PPEulaConfig.Builder Eula() {
            return eula != null ? eula : (eula = attach(new PPEulaConfig.Builder()));
        }

        public PPPurchaseConfig.Builder Purchase() {
            return purchase != null ? purchase : (purchase = attach(new PPPurchaseConfig.Builder()));
        }

        public PPExternalConfig.Builder External() {
            return external != null ? external : (external = attach(new PPExternalConfig.Builder()));
        }

        /**
         * Hands one flat map of settings (keys such as "app_id", "target_server", "log_level") to
         * every module builder; each takes the keys it knows.
         */
        public Builder setConfigMap(Map<String, Object> configMap) {
            // Each accessor creates its builder on demand, so after this method all nine modules
            // become part of build() and apply(), even those whose keys are absent from the map.
            Option().setConfigMap(configMap);
            App().setConfigMap(configMap);
            Network().setConfigMap(configMap);
            Device().setConfigMap(configMap);
            Analytics().setConfigMap(configMap);
            Screen().setConfigMap(configMap);
            Eula().setConfigMap(configMap);
            Purchase().setConfigMap(configMap);
            External().setConfigMap(configMap);
            return this;
        }

        /**
         * Only the modules whose builder was used are part of the config.
         */
        public PPConfig build() {
            List<PPConfigAdapter> configs = new ArrayList<>();
            // The array's order decides apply order. Fields still null because their accessor was
            // never called are skipped, so the list may be empty and apply() then does nothing.
            for (PPConfigBuilder<?> builder : new PPConfigBuilder<?>[]{option, app, network, device, analytics, screen, eula, purchase, external}) {
                if (builder != null) {
                    configs.add(builder.build());
                }
            }
            return new PPConfig(configs);
        }
    }
}
