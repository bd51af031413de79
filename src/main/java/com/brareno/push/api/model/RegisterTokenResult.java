package com.brareno.push.api.model;

/**
 * The push token as the server registered it.
 */
public class RegisterTokenResult {
    String deviceToken;
    String storeCd;

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getStoreCd() {
        return storeCd;
    }
}
