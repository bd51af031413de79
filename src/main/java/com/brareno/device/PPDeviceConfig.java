package com.brareno.device;

import com.brareno.base.config.PPConfigAdapter;
import com.brareno.base.config.PPConfigBuilder;
import com.brareno.device.internal.PPDeviceImpl;

import java.util.Map;

/**
 * At below, we explain about how to setup configs which are provided this
 * class.
 *
 */
public class PPDeviceConfig implements PPConfigAdapter {

    /**
     * Set by adding "share_udid"(true || false).<br>
     * The components of the udid are different depending on sharing udid or
     * not.<br>
     * Default is true.
     */
    public static final String SHARE_UDID = "share_udid";

    private final Builder configBuilder;

    PPDeviceConfig(Builder configBuilder) {
        this.configBuilder = configBuilder;
    }

    @Override
    public void apply() {

        // udid share configuration.
        if (configBuilder.mShareUdid != null) {
            // This cast holds because PPDevice.Factory only ever creates PPDeviceImpl.
            PPDeviceImpl ppDeviceImpl = (PPDeviceImpl)PPDevice.Factory.getInstance();
            ppDeviceImpl.setShareUdid(configBuilder.mShareUdid);
        }
    }

    public static class Builder extends PPConfigBuilder<PPDeviceConfig> {

        /**
         * Boxed so that null means "not set". In that case apply() leaves the stored share setting
         * as it is.
         */
        private Boolean mShareUdid;

        public Builder setShareUdid(boolean shareUdid) {
            mShareUdid = shareUdid;
            return this;
        }

        @Override
        public Builder setConfigMap(Map<String, Object> configMap) {

            // The value must be a non-null Boolean. Another type throws ClassCastException, and
            // null fails when it is unboxed into setShareUdid(boolean).
            if (configMap.containsKey(SHARE_UDID))
                setShareUdid((Boolean)configMap.get(SHARE_UDID));

            return this;
        }

        @Override
        public PPDeviceConfig build() {
            return new PPDeviceConfig(this);
        }
    }
}
