package com.fendabex.adiscope.adapter.tapjoy;

/**
 * Build constants of the tapjoy adapter. AdapterLoader instantiates this class and reads VERSION_NAME:
 * the tapjoy SDK version that getVersionName() gives (12.7.1) plus the adapter's own revision.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "12.7.1.1";
}
