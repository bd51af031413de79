package com.brareno.member.api.model;

/**
 * Answer of the SNS authorization. mode is register, login, dupemail or setsso; accountSrl is a
 * number sent as a string.
 */
public class OAuthAuthorizeResult {

    private String mode;
    private String accountSrl;
    private String code;
    private String providerAccessToken;
    private String providerRefreshToken;
    private String offline;
    private String userid;

    public String getMode() {
        return mode;
    }

    public String getAccountSrl() {
        return accountSrl;
    }

    public String getCode() {
        return code;
    }

    public String getProviderAccessToken() {
        return providerAccessToken;
    }

    public String getProviderRefreshToken() {
        return providerRefreshToken;
    }

    public String getOffline() {
        return offline;
    }

    public String getUserid() {
        return userid;
    }
}
