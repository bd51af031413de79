/*
 * Holds the crack-tool check, VM and log level options. The Builder fills nullable fields from
 * setters or a config map, and build wraps it. apply writes only the fields that were set: the two
 * flags into PPDataCacheManager and the log level into PPLoggerImpl. The static getters read the
 * stored flags back and default to true.
 */
package com.brareno.base.config;

import android.util.Log;

import com.brareno.base.logger.PPLoggerImpl;
import com.brareno.base.manager.PPDataCacheManager;

import java.util.Map;

public class PPOptionConfig implements PPConfigAdapter {

    public static final String CHECK_CRACK_TOOLS = "android_check_crack_tools";
    public static final String ALLOW_VM = "allow_vm";
    public static final String LOG_LEVEL = "log_level";

    /**
     * Kept by reference, so setter calls on the builder after build still change what apply
     * writes.
     */
    private final Builder configBuilder;

    /* package */PPOptionConfig(Builder builder) {
        this.configBuilder = builder;
    }

    public void apply() {
        // Null means the option was never set, so the previously stored value stays.
        if(configBuilder.mCheckCrackTools != null) {
            PPDataCacheManager.putBoolean(CHECK_CRACK_TOOLS, configBuilder.mCheckCrackTools.booleanValue());
        }
        if (configBuilder.mAllowVm != null) {
            PPDataCacheManager.putBoolean(ALLOW_VM, configBuilder.mAllowVm.booleanValue());
        }
        if(configBuilder.mLogLevel != null) {
            PPLoggerImpl.setLogLevel(configBuilder.mLogLevel.intValue());
        }
    }


    public static boolean checkCrackApp() {
       return PPDataCacheManager.getBoolean(PPOptionConfig.CHECK_CRACK_TOOLS, true);
    }

    public static boolean allowVm() {
        return PPDataCacheManager.getBoolean(PPOptionConfig.ALLOW_VM, true);
    }


    public static class Builder extends PPConfigBuilder<PPOptionConfig> {
        private Integer mLogLevel;
        private Boolean mCheckCrackTools;
        private Boolean mAllowVm;

        public Builder setCheckCrackApp(boolean isCheck) {
            mCheckCrackTools = Boolean.valueOf(isCheck);
            return this;
        }

        public Builder setAllowVm(boolean allow) {
            mAllowVm = Boolean.valueOf(allow);
            return this;
        }

        public Builder setLogLevel(int level) {
            // 0 becomes Log.DEBUG (3) and 1 becomes Log.ERROR (6); any other number passes
            // through, so 4 stays Log.INFO and 3 stays DEBUG.
            if (level == 0) {
                mLogLevel = Log.DEBUG;
            } else if (level == 1) {
                mLogLevel = Log.ERROR;
            } else {
                mLogLevel = level;
            }
            return this;
        }

        @Override
        public Builder setConfigMap(Map<String, Object> configMap) {
            // Values are cast directly: a non-Integer value throws ClassCastException and a null
            // value throws on unboxing; absent keys leave fields unset.
            if (configMap.containsKey(LOG_LEVEL)) {
                setLogLevel((Integer) configMap.get(LOG_LEVEL));
            }

            if (configMap.containsKey(CHECK_CRACK_TOOLS)) {
                setCheckCrackApp((Boolean) configMap.get(CHECK_CRACK_TOOLS));
            }

            if (configMap.containsKey(ALLOW_VM)) {
                setAllowVm((Boolean) configMap.get(ALLOW_VM));
            }
            return this;
        }

        @Override
        public PPOptionConfig build() {
            return new PPOptionConfig(this);
        }
    }
}
