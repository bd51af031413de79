package com.fendabex.adiscope.adapter.vungle;

/**
 * Build constants of the vungle adapter. AdapterLoader instantiates this class and reads VERSION_NAME:
 * the vungle SDK version that getVersionName() gives (6.8.0) plus the adapter's own revision.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "6.8.0.2";
}
