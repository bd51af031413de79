package com.brareno.sns.model;

/**
 * SNS 제공자로부터 받은 로그인 정보<br>
 * Sign-in result from an SNS provider. The login fragments send it as JSON in the activity result,
 * and PPSns reads it back.
 */
public class SnsLoginInfo {

    private SnsProvider provider;
    /** The app's ID at the provider (from the pp_*_app_id string). */
    private String snsAppId;
    /** The user's ID at the provider. */
    private String id;
    private String accessToken;
    private String authCode;

    public SnsLoginInfo(SnsProvider provider, String snsAppId) {
        this.provider = provider;
        this.snsAppId = snsAppId;
    }

    public SnsProvider getProvider() {
        return provider;
    }

    /**
     * SNS 제공자의 사용자 아이디<br>
     * The user's ID at the provider; the server receives it as provider_client_id.
     */
    public String getProviderId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
