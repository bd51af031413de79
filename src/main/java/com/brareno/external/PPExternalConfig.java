/*
 * Collects external-platform settings in a Builder, either through its setters or from a
 * key-valued map, and apply() writes the non-empty ones into PPDataCacheManager under the public
 * keys. The static getters read those keys back, and clean removes them. Whenever a platform or
 * session id is applied, createUdid tries to derive an MD5 device id from the cached platform, the
 * app id and the cached session id, and installs it as the manual udid on the device singleton.
 * Values only take effect once build() has been followed by apply().
 */
package com.brareno.external;

import android.text.TextUtils;

import com.brareno.app.PPApp;
import com.brareno.base.config.PPConfigAdapter;
import com.brareno.base.config.PPConfigBuilder;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.util.PPSecureUtil;
import com.brareno.device.PPDevice;
import com.brareno.device.internal.PPDeviceImpl;
import com.brareno.external.model.Platform;

import java.util.Map;

public class PPExternalConfig implements PPConfigAdapter {

    public static final String EXTERNAL_PLATFORM = "external_platform_code";
    public static final String EXTERNAL_PLATFORM_SESSION_ID = "external_platform_session_id";
    public static final String EXTERNAL_ACCESS_TOKEN = "external_access_token";
    public static final String EXTERNAL_NICKNAME = "external_nickname";
    public static final String EXTERNAL_PROFILE_IMG_URL = "external_profile_img_url";

    private final Builder configBuilder;

    PPExternalConfig(Builder builder) {
        configBuilder = builder;
    }

    @Override
    public void apply() {
        // The platform is stored by its enum name so that getPlatform can restore it with valueOf.
        if (configBuilder.mPlatform != null) {
            PPDataCacheManager.putString(EXTERNAL_PLATFORM, configBuilder.mPlatform.name());
            // createUdid reads from the cache, not the builder, so a session id cached by an
            // earlier apply also counts. When both values are set in one apply, this first call
            // can return early and the call after the session id is stored does the work.
            createUdid();
        }

        // Null or empty values are skipped, so an older cached value stays in place; only clean
        // removes it.
        if (!TextUtils.isEmpty(configBuilder.mSessionId)) {
            PPDataCacheManager.putString(EXTERNAL_PLATFORM_SESSION_ID, configBuilder.mSessionId);
            createUdid();
        }

        if (!TextUtils.isEmpty(configBuilder.mAccessToken)) {
            PPDataCacheManager.putString(EXTERNAL_ACCESS_TOKEN, configBuilder.mAccessToken);
        }

        if (!TextUtils.isEmpty(configBuilder.mNickname)) {
            PPDataCacheManager.putString(EXTERNAL_NICKNAME, configBuilder.mNickname);
        }


        if (!TextUtils.isEmpty(configBuilder.mProfileImageUrl)) {
            PPDataCacheManager.putString(EXTERNAL_PROFILE_IMG_URL, configBuilder.mProfileImageUrl);
        }
    }


    /**
     * 디폴트값으로 밴드를 넣는다.
     */
    public static Platform getPlatform() {
        // Falls back to BAND when nothing is cached. valueOf throws IllegalArgumentException if
        // the cached string is not a constant name.
        return Platform.valueOf(PPDataCacheManager.getString(EXTERNAL_PLATFORM, Platform.BAND.name()));
    }

    /**
     * 없으면 null 리턴
     */
    public static String getSessionId() {
        return PPDataCacheManager.getString(EXTERNAL_PLATFORM_SESSION_ID, null);
    }

    public static String getAccessToken() {
        return PPDataCacheManager.getString(EXTERNAL_ACCESS_TOKEN, null);
    }

    public static String getNickname() {
        return PPDataCacheManager.getString(EXTERNAL_NICKNAME, null);
    }

    public static String getProfileImgUrl() {
        return PPDataCacheManager.getString(EXTERNAL_PROFILE_IMG_URL, null);
    }

    /**
     * Afterwards getPlatform returns BAND and the other getters return null.
     */
    public static void clean() {
        PPDataCacheManager.remove(EXTERNAL_PLATFORM);
        PPDataCacheManager.remove(EXTERNAL_PLATFORM_SESSION_ID);
        PPDataCacheManager.remove(EXTERNAL_ACCESS_TOKEN);
        PPDataCacheManager.remove(EXTERNAL_NICKNAME);
        PPDataCacheManager.remove(EXTERNAL_PROFILE_IMG_URL);
    }

    /**
     * Needs both the platform and the session id in the cache, and returns without touching the
     * device if either is missing or empty.
     */
    private void createUdid() {
        String platformCode = PPDataCacheManager.getString(EXTERNAL_PLATFORM, null);
        if (TextUtils.isEmpty(platformCode)) {
            return;
        }

        String sessionId = PPDataCacheManager.getString(EXTERNAL_PLATFORM_SESSION_ID, null);
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }

        Platform platform = Platform.valueOf(platformCode);
        // Hashes platform.code, the app id and the session id, combined with + in that order, so
        // the same three inputs always give the same udid.
        String udid = PPSecureUtil.getMd5(platform.code + PPApp.getAppId() + sessionId);

        ((PPDeviceImpl) PPDevice.Factory.getInstance()).setManualUdid(udid);
    }


    public static class Builder extends PPConfigBuilder<PPExternalConfig> {

        private Platform mPlatform;
        private String mSessionId;
        private String mAccessToken;
        private String mNickname;
        private String mProfileImageUrl;

        public Builder setPlatform(Platform p) {
            mPlatform = p;
            return this;
        }

        /**
         * The index follows the enum's declaration order. An index outside that range throws
         * ArrayIndexOutOfBoundsException.
         */
        public Builder setPlatform(int index) {
            mPlatform = Platform.values()[index];
            return this;
        }

        public Builder setSessionId(String sessionId) {
            mSessionId = sessionId;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            mAccessToken = accessToken;
            return this;
        }

        public Builder setNickName(String nickname) {
            mNickname = nickname;
            return this;
        }

        public Builder setProfileImgUrl(String imgUrl) {
            mProfileImageUrl = imgUrl;
            return this;
        }

        /**
         * Only keys that are present are copied, and absent keys leave earlier setter values
         * unchanged. The platform may be an Integer ordinal, a String constant name or a Platform;
         * a present key with a null value reaches the last branch and clears the platform. The
         * other four values are cast to String.
         */
        @Override
        public PPConfigBuilder setConfigMap(Map<String, Object> map) {
            if (map.containsKey(EXTERNAL_PLATFORM)) {
                Object platform = map.get(EXTERNAL_PLATFORM);
                if (platform instanceof Integer) {
                    int index = ((Integer) platform).intValue();
                    setPlatform(Platform.values()[index]);
                } else if (platform instanceof String) {
                    setPlatform(Platform.valueOf((String) platform));
                } else {
                    setPlatform((Platform) platform);
                }
            }

            if (map.containsKey(EXTERNAL_PLATFORM_SESSION_ID)) {
                setSessionId((String) map.get(EXTERNAL_PLATFORM_SESSION_ID));
            }

            if (map.containsKey(EXTERNAL_ACCESS_TOKEN)) {
                setAccessToken((String) map.get(EXTERNAL_ACCESS_TOKEN));
            }

            if (map.containsKey(EXTERNAL_NICKNAME)) {
                setNickName((String) map.get(EXTERNAL_NICKNAME));
            }

            if (map.containsKey(EXTERNAL_PROFILE_IMG_URL)) {
                setProfileImgUrl((String) map.get(EXTERNAL_PROFILE_IMG_URL));
            }

            return this;
        }

        /**
         * The config keeps this builder by reference, so setters called after build still change
         * what apply writes.
         */
        @Override
        public PPExternalConfig build() {
            return new PPExternalConfig(this);
        }
    }
}
