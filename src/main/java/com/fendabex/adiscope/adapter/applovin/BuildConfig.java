package com.fendabex.adiscope.adapter.applovin;

/**
 * Build constants of the applovin adapter. AdapterLoader instantiates this class and reads VERSION_NAME.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "9.14.9.0";
}
