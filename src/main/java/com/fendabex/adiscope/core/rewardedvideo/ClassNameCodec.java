package com.fendabex.adiscope.core.rewardedvideo;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a server network name to its adapter: the package is com.fendabex.adiscope.adapter.<name>,
 * and the class name comes from a table because its capitalisation is not derived from the name
 * (e.g. "tapjoy" -> TapJoyAdapter). An unknown name gives a class name that does not exist, so
 * loading it throws ClassNotFoundException.
 */
public class ClassNameCodec {

    private static final String ADAPTER_PACKAGE = "com.fendabex.adiscope.adapter";

    private static final Map<String, String> ADAPTER_CLASSES = new HashMap<>();

    static {
        ADAPTER_CLASSES.put("admob", "AdMobAdapter");
        ADAPTER_CLASSES.put("applovin", "AppLovinAdapter");
        ADAPTER_CLASSES.put("fan", "FanAdapter");
        ADAPTER_CLASSES.put("mobvista", "MobVistaAdapter");
        ADAPTER_CLASSES.put("tapjoy", "TapJoyAdapter");
        ADAPTER_CLASSES.put("unityads", "UnityAdsAdapter");
        ADAPTER_CLASSES.put("vungle", "VungleAdapter");
    }

    public static String getAdapterPackageName(String network) {
        return ADAPTER_PACKAGE + "." + network;
    }

    public static String getAdapterClassName(String network) {
        String className = ADAPTER_CLASSES.get(network);
        if (className == null) {
            className = "Adapter";
        }
        return getAdapterPackageName(network) + "." + className;
    }
}
