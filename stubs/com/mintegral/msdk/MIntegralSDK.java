// Stand-in for the Mintegral SDK (not the real library): MIntegralSDK, the SDK's set-up (app id
// and key, the user-data consent level).
package com.mintegral.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {

    static final String KEY_APP_ID = "appId";
    static final String KEY_APP_KEY = "appKey";

    private final Map<String, Integer> userPrivateInfo = new HashMap<>();
    private Map<String, String> configuration;

    public MIntegralSDK() {
    }

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_APP_ID, appId);
        map.put(KEY_APP_KEY, appKey);
        return map;
    }

    public void setUserPrivateInfoType(Context context, String key, int value) {
        userPrivateInfo.put(key, value);
    }

    public void init(Map<String, String> configuration, Context context) {
        this.configuration = new HashMap<>(configuration);
    }
}
