package com.fendabex.adiscope.adapter.admob;

/**
 * Build constants of the admob adapter. AdapterLoader instantiates this class and reads VERSION_NAME.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "19.4.0.2";
}
