/*
 * Holds the screen and csboard orientation options. Builder setters turn the incoming number into
 * an ActivityInfo orientation and keep it in a nullable field, and build wraps the builder. apply
 * stores each set value as an int in PPDataCacheManager. The static getters read them back and
 * default to 0, which is SCREEN_ORIENTATION_LANDSCAPE.
 */
package com.brareno.base.config;

import android.content.pm.ActivityInfo;

import com.brareno.base.manager.PPDataCacheManager;

import java.util.Map;

public class PPScreenConfig implements PPConfigAdapter {

    public static final String ORIENTATION = "android_screen_orientation";
    public static final String CSBOARD_ORIENTATION = "android_csboard_orientation";

    /**
     * Read by reference in apply, so builder changes made after build still take effect.
     */
    private final Builder configBuilder;

    /* package */PPScreenConfig(Builder builder) {
        this.configBuilder = builder;
    }

    public void apply() {
        // Unset fields leave the stored orientation unchanged rather than resetting it.
        if (configBuilder.mOrientation != null) {
            PPDataCacheManager.putInt(ORIENTATION, configBuilder.mOrientation.intValue());
        }
        if(configBuilder.mCsboardOrientation != null) {
            PPDataCacheManager.putInt(CSBOARD_ORIENTATION, configBuilder.mCsboardOrientation.intValue());
        }
    }


    public static int getOrientation() {
        return PPDataCacheManager.getInt(PPScreenConfig.ORIENTATION, 0);
    }

    public static int getCsboardOrientation() {
        return PPDataCacheManager.getInt(PPScreenConfig.CSBOARD_ORIENTATION, 0);
    }


    public static class Builder extends PPConfigBuilder<PPScreenConfig> {
        private Integer mOrientation;
        private Integer mCsboardOrientation;

        // 0 and 1 are kept as given, 2 and 6 both map to 6, anything else is kept as given
        public Builder setOrientation(int orientation) {
            if (orientation == 0) {
                mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if (1 == orientation) {
                mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else if (2 == orientation || 6 == orientation) {
                mOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            } else {
                mOrientation = orientation;
            }
            return this;
        }

        /**
         * Same mapping as setOrientation, applied to the separate csboard field; for example 2
         * becomes 6 (SCREEN_ORIENTATION_SENSOR_LANDSCAPE) and 7 is stored as 7.
         */
        public Builder setCsboardOrientation(int orientation) {
            if (orientation == 0) {
                mCsboardOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if (1 == orientation) {
                mCsboardOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else if (2 == orientation || 6 == orientation) {
                mCsboardOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            } else {
                mCsboardOrientation = orientation;
            }
            return this;
        }




        /**
         * Missing keys leave fields untouched; present values are cast to Integer, so another type
         * throws ClassCastException and null throws on unboxing.
         */
        public Builder setConfigMap(Map<String, Object> configMap) {
            if(configMap.containsKey(ORIENTATION)) {
                setOrientation((Integer) configMap.get(ORIENTATION));
            }

            if (configMap.containsKey(CSBOARD_ORIENTATION)) {
                setCsboardOrientation((Integer) configMap.get(CSBOARD_ORIENTATION));
            }


            return this;
        }

        @Override
        public PPScreenConfig build() {
            return new PPScreenConfig(this);
        }
    }
}
