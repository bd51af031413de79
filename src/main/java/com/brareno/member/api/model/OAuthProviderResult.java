package com.brareno.member.api.model;

/**
 * SSO provider of the current login. The field keeps the server's name sso_yn.
 */
public class OAuthProviderResult {

    private String sso_yn;
    private String provider;

    public String getSso_yn() {
        return sso_yn;
    }

    public String getProvider() {
        return provider;
    }
}
