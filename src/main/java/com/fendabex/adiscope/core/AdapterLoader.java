/*
 * Loads a mediation network's adapter class by reflection and accepts it only if the version in
 * VERSION_NAME, read from the BuildConfig class of the adapter's package, meets VersionChecker's
 * minimum for that network. Both class names come from ClassNameCodec.
 */
package com.fendabex.adiscope.core;

import com.fendabex.adiscope.core.rewardedvideo.ClassNameCodec;

public class AdapterLoader {

    // Instantiates the network adapter, then checks the version from its BuildConfig
    public static Object loadAdapter(ClassLoader classLoader, String network) throws VersionChecker.InvalidVersionException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException {
        Object adapter = classLoader.loadClass(ClassNameCodec.getAdapterClassName(network)).newInstance();
        String buildVersion = AdapterLoader.getBuildVersionName(classLoader, network);

        // If this throws, the adapter built above never reaches the caller.
        VersionChecker.checkNetworkVersion(buildVersion, network);
        return adapter;
    }

    public static String getBuildVersionName(ClassLoader classLoader, String network) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException {
        Class<?> clazz = classLoader.loadClass(ClassNameCodec.getAdapterPackageName(network) + ".BuildConfig");
        Object buildConfig = clazz.newInstance();
        return (String)clazz.getField("VERSION_NAME").get(buildConfig);
    }
}
