/*
 * Carries device, OS, app and SDK facts. All seven fields are final and set once, in the
 * constructor's argument order. The class has no getters or setters, so the values can only be
 * reached through the fields themselves.
 */
package com.fendabex.adiscope.core.model;

/**
 * Device, OS, app and SDK facts, sent as JSON in the user-agent header.
 */
public class UserAgent {

    private final String os;
    private final String osVersion;
    private final String manufacturer;
    private final String model;
    private final String packageName;
    private final String appVersion;
    private final String sdkVersion;

    public UserAgent(String os, String osVersion, String manufacturer, String model, String packageName,
                     String appVersion, String sdkVersion) {
        this.os = os;
        this.osVersion = osVersion;
        this.manufacturer = manufacturer;
        this.model = model;
        this.packageName = packageName;
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
    }
}
