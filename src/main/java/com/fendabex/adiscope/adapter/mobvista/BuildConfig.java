package com.fendabex.adiscope.adapter.mobvista;

/**
 * Build constants of the mobvista adapter. AdapterLoader instantiates this class and reads VERSION_NAME.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "15.4.31.0";
}
