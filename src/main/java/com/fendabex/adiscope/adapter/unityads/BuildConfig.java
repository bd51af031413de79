package com.fendabex.adiscope.adapter.unityads;

/**
 * Build constants of the unityads adapter. AdapterLoader instantiates this class and reads VERSION_NAME.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "3.5.0.3";
}
