package com.brareno.member.api;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.auth.request.PPRequestLogin;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.member.api.model.OAuthAuthorizeResult;
import com.brareno.member.api.model.OAuthProviderResult;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.api.model.YN;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.sns.model.SnsProvider;

/**
 * SNS 로그인 REST API
 */
public class PPLoginSnsApi {

    /**
     * GPM OAuth 인증 요청
     *
     * @param provider provider (예:facebook)
     * @param providerClientId 원본 SNS 사업자의 클라이언트 아이디
     * @param providerAuthCode 원본 SNS 사업자의 코드값
     * @param providerAccessToken 원본 SNS 사업자 (예: Facebook, Naver)로부터 받은 액세스토큰
     * @param providerRefreshToken 원본 SNS 사업자 (예: Facebook, Naver)로부터 받은 리플레쉬토큰
     * @param offline (true, false)
     * @see OAuthAuthorizeResult
     */
    public static AsyncTask<?, ?, ?> requestAuthorizeByGPMOauth(String provider, String providerClientId,
                                                                String providerAuthCode, String providerAccessToken, String providerRefreshToken,
                                                                String offline, PPCallback<OAuthAuthorizeResult> callback) {

        PPRequestLogin<OAuthAuthorizeResult> request = new PPRequestLogin<OAuthAuthorizeResult>(
                HttpScheme.HTTPS, HttpMethod.POST, "/accounts/sns/gpmoauth/authorize",
                new TypeToken<JsonResult<OAuthAuthorizeResult>>() {
                });


        // provider is compared case-insensitively with the NAVER enum name and replaced by
        // "nopenid"; other providers pass through unchanged. provider must not be null, since
        // equalsIgnoreCase is called on it.
        if (provider.equalsIgnoreCase(SnsProvider.NAVER.name())) {
            provider = "nopenid";
        }
        request.addParam("provider", provider);
        request.addParam("provider_client_id", providerClientId);
        request.addParam("provider_auth_code", providerAuthCode);
        request.addParam("provider_access_token", providerAccessToken);
        request.addParam("provider_refresh_token", providerRefreshToken);
        // offline is a string, not a boolean, and is sent exactly as given.
        request.addParam("offline", offline);

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * 로그인
     *
     * @param mergeYn 계정 병합여부 (YN)
     * @param code OAuthAuthorizeResult의 code
     * @param accountSrl 자동로그인 account_srl
     * @see LoginResult
     */
    public static AsyncTask<?, ?, ?> requestLoginByAuthCode(
            YN mergeYn, String code, String accountSrl,
            PPCallback<LoginResult> callback) {

        PPRequestLogin<LoginResult> request = new PPRequestLogin<LoginResult>(
                HttpScheme.HTTPS, HttpMethod.POST, "/accounts/login/code",
                new TypeToken<JsonResult<LoginResult>>() {
                });

        // mergeYn must not be null; the server receives its toString() value.
        request.addParam("merge_yn", mergeYn.toString());
        request.addParam("code", code);
        request.addParam("account_srl", accountSrl);

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * SSO Token 으로 로그인 요청
     *
     * @param mergeYn 계정 병합 여부 (YN)
     * @param username 자동로그인시 username
     * @param passwd 자동로그인시 password
     * @param provider SSO Token 발행 시 사용된 provider, 예)facebook, google, twitter, nopenid(네이버)
     * @param providerClientId SSO Token 발행 시 사용된 provider_client_id
     * @param providerAccessToken SSO Token 발행 시 사용된 provider_access_token
     * @param providerRefreshToken SSO Token 발행 시 사용된 provider_refresh_token
     * @param offline SSO Token 발행 시 사용된 offline
     * @see LoginResult
     */
    public static AsyncTask<?, ?, ?> requestLoginBySSO(
            YN mergeYn, String username, String passwd,
            String provider, String providerClientId, String providerAccessToken, String providerRefreshToken, String offline,
            PPCallback<LoginResult> callback) {

        PPRequestLogin<LoginResult> request = new PPRequestLogin<LoginResult>(
                HttpScheme.HTTPS, HttpMethod.POST, "/accounts/sns/login/sso",
                new TypeToken<JsonResult<LoginResult>>() {
                });

        // Same NAVER to "nopenid" mapping as the other SNS calls. Callers may pass either the enum
        // name or "nopenid", and both reach the server as "nopenid".
        if (provider.equalsIgnoreCase(SnsProvider.NAVER.name())) {
            provider = "nopenid";
        }

        // mergeYn must not be null. The username and passwd go out in the same request as the
        // provider tokens.
        request.addParam("merge_yn", mergeYn.toString());
        request.addParam("username", username);
        request.addParam("passwd", passwd);
        request.addParam("provider", provider);
        request.addParam("provider_client_id", providerClientId);
        request.addParam("provider_access_token", providerAccessToken);
        request.addParam("provider_refresh_token", providerRefreshToken);
        request.addParam("offline", offline);

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * SNS 회원가입
     *
     * @param provider 회원가입을 하려는 provider (예:facebook)
     * @param providerClientId 원본 SNS 사업자의 유저 아이디 값
     * @param providerAccessToken 원본 SNS 사업자 (예: Facebook, Naver)로부터 받은 액세스토큰
     * @param providerRefreshToken 원본 SNS 사업자 (예: Facebook, Naver)로부터 받은 리플레쉬토큰
     * @param offline (true, false)
     * @param isForce 강제 SNS 로그인 여부 (Y,N)
     * @see LoginResult
     */
    public static AsyncTask<?, ?, ?> requestRegister(String provider,
                                                     String providerClientId, String providerAccessToken, String providerRefreshToken, String offline, boolean isForce,
                                                     PPCallback<LoginResult> callback) {

        PPRequestLogin<LoginResult> request = new PPRequestLogin<LoginResult>(
                HttpScheme.HTTPS, HttpMethod.POST, "/accounts/sns/register",
                new TypeToken<JsonResult<LoginResult>>() {
                });

        // Same NAVER mapping as above; provider must not be null here either.
        if (provider.equalsIgnoreCase(SnsProvider.NAVER.name())) {
            provider = "nopenid";
        }

        request.addParam("provider", provider);
        request.addParam("provider_client_id", providerClientId);
        request.addParam("provider_access_token", providerAccessToken);
        request.addParam("provider_refresh_token", providerRefreshToken);
        request.addParam("offline", offline);
        // isForce is sent as "Y" or "N".
        request.addParam("is_force", isForce ? "Y" : "N");

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * SSO Token 요청
     *
     * @param provider 회원가입을 하려는 provider (예:facebook)
     * @param providerClientId 원본 SNS 사업자의 유저 아이디 값
     * @param providerAccessToken 원본 SNS 사업자 (예: Facebook, Naver)로부터 받은 액세스토큰
     * @param providerRefreshToken 원본 SNS 사업자 (예: Facebook, Naver)로부터 받은 리플레쉬토큰
     * @param offline (true, false)
     * @see LoginResult
     */
    public static AsyncTask<?, ?, ?> requestRegisterBySSO(String provider,
                                                          String providerClientId, String providerAccessToken, String providerRefreshToken, String offline,
                                                          PPCallback<LoginResult> callback) {

        PPRequestLogin<LoginResult> request = new PPRequestLogin<LoginResult>(
                HttpScheme.HTTPS, HttpMethod.POST, "/accounts/sns/ssotoken",
                new TypeToken<JsonResult<LoginResult>>() {
                });

        // Same NAVER mapping. This POST and the GET in requestProviderBySSO share one path, and
        // only the HTTP method tells them apart.
        if (provider.equalsIgnoreCase(SnsProvider.NAVER.name())) {
            provider = "nopenid";
        }

        request.addParam("provider", provider);
        request.addParam("provider_client_id", providerClientId);
        request.addParam("provider_access_token", providerAccessToken);
        request.addParam("provider_refresh_token", providerRefreshToken);
        request.addParam("offline", offline);

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * SSO Token으로 해당 provider 를 가져온다.
     *
     * @see OAuthProviderResult
     */
    public static AsyncTask<?, ?, ?> requestProviderBySSO(
            PPCallback<OAuthProviderResult> callback) {

        // No parameters are added. This is a PPRequestAuth GET, unlike the PPRequestLogin posts
        // above.
        PPRequestAuth<OAuthProviderResult> request = new PPRequestAuth<OAuthProviderResult>(
                HttpScheme.HTTPS, HttpMethod.GET, "/accounts/sns/ssotoken",
                new TypeToken<JsonResult<OAuthProviderResult>>() {
                });

        return PPNetwork.requestCallback(request, callback);
    }

}
