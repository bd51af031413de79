package com.fendabex.adiscope.adapter.fan;

/**
 * Build constants of the fan adapter. AdapterLoader instantiates this class and reads VERSION_NAME.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "6.1.0.2";
}
