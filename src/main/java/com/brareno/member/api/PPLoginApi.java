/*
 * Builds the account login, signup and device-check calls and hands each to
 * PPNetwork.requestCallback with the caller's callback. Most methods run in two stages. First,
 * PPAnalytics.requestAdid fetches an advertising id. Then the wrapper's onSuccess builds the
 * request, adds that id as the adid parameter and sends it. The external and merge logins skip the
 * first stage and send at once. Each request declares its response as a JsonResult of the model
 * type through a Gson TypeToken, so the parsed result reaches the callback already typed.
 */
package com.brareno.member.api;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.brareno.analytics.internal.PPAnalytics;
import com.brareno.app.request.PPRequestApp;
import com.brareno.auth.PPAuth;
import com.brareno.auth.request.PPRequestLogin;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.device.PPDevice;
import com.brareno.member.api.model.DeviceUsed;
import com.brareno.member.api.model.MemberAttirbuteDupCheckResult;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequestBase;

/**
 * 아이디 로그인 REST API
 */
public class PPLoginApi {

    /**
     * 자동로그인
     *
     * @see LoginResult
     */
    public static AsyncTask<?, ?, ?> requestAutoLogin(Context context, PPCallback<LoginResult> callback) {

        // The AsyncTask returned to the caller is the adid lookup. The login task is started later
        // inside onSuccess, and its handle is not returned.
        return PPAnalytics.requestAdid(context,
                new PPCallbackWrapped<LoginResult, String>(callback) {

                    // Only onSuccess is overridden here. Its result argument is the advertising id
                    // as a String, not the LoginResult the caller is waiting for.
                    @Override
                    public void onSuccess(String result) {
                        // The anonymous TypeToken subclass keeps the full generic type
                        // JsonResult<LoginResult> at runtime, which erasure would otherwise drop,
                        // so Gson can parse the body into it. Every request in this class uses the
                        // same pattern.
                        PPRequestLogin<LoginResult> request = new PPRequestLogin<LoginResult>(
                                HttpScheme.HTTPS, HttpMethod.POST, "/accounts/3/auto_login",
                                new TypeToken<JsonResult<LoginResult>>() {
                                });

                        request.addParam("adid", result);
                        // check_token is read from PPAuth when the adid arrives, not when
                        // requestAutoLogin is called. If the token changes in between, the newer
                        // one is sent.
                        request.addParam("check_token", PPAuth.Factory.getInstance().getAccessToken());
                        // new_udid comes from getUdidWithNone, whereas requestDeviceUsed sends
                        // getUdid.
                        request.addParam("new_udid", PPDevice.Factory.getInstance().getUdidWithNone());

                        // The response goes to mOriginal from PPCallbackWrapped rather than to the
                        // callback parameter itself.
                        PPNetwork.requestCallback(request, mOriginal);
                    }
                });

    }

    /**
     * Sends the external account's serial, access token, nickname and profile image URL at once,
     * with no adid lookup. The returned task is therefore the login request itself.
     */
    public static AsyncTask<?, ?, ?> requestLoginByExternal(String externUserSrl,
                                                            String externAccessToken, String externNickname,
                                                            String externProfileImgUrl, PPCallback<LoginResult> callback) {
        PPRequestLogin<LoginResult> request = new PPRequestLogin<LoginResult>(
                HttpScheme.HTTPS, HttpMethod.POST, "/accounts/extern_auto_login",
                new TypeToken<JsonResult<LoginResult>>() {
                });

        request.addParam("extern_user_srl", externUserSrl);
        request.addParam("extern_access_token", externAccessToken);
        request.addParam("extern_nickname", externNickname);
        request.addParam("extern_profile_img_url", externProfileImgUrl);


        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * ID 로그인
     *
     * @see LoginResult
     */
    public static AsyncTask<?, ?, ?> requestLogin(Context context,
                                                  String id, String passwd, PPCallback<LoginResult> callback) {

        // Follows the same two-stage flow as requestAutoLogin. The credentials are captured from
        // the parameters: id is sent as email and passwd as passwd.
        return PPAnalytics.requestAdid(context,
                new PPCallbackWrapped<LoginResult, String>(callback) {

                    @Override
                    public void onSuccess(String result) {
                        PPRequestLogin<LoginResult> request = new PPRequestLogin<LoginResult>(
                                HttpScheme.HTTPS, HttpMethod.POST, "/accounts/3/login",
                                new TypeToken<JsonResult<LoginResult>>() {
                                });

                        request.addParam("adid", result);
                        request.addParam("email", id);
                        // passwd is added exactly as passed in; nothing in this class hashes or
                        // alters it.
                        request.addParam("passwd", passwd);

                        PPNetwork.requestCallback(request, mOriginal);
                    }
                });
    }

    /**
     * ID 로그인 (자동방지문자 적용)
     *
     * @see LoginResult
     */
    public static AsyncTask<?, ?, ?> requestLoginCaptcha(Context context,
                                                         String id, String passwd, String captcha, PPCallback<LoginResult> callback) {

        // Adds the captcha field to the fields of requestLogin and posts to a separate captcha
        // endpoint. The adid, email and passwd fields are built the same way.
        return PPAnalytics.requestAdid(context,
                new PPCallbackWrapped<LoginResult, String>(callback) {

                    @Override
                    public void onSuccess(String result) {
                        PPRequestLogin<LoginResult> request = new PPRequestLogin<LoginResult>(
                                HttpScheme.HTTPS, HttpMethod.POST, "/accounts/captcha_login",
                                new TypeToken<JsonResult<LoginResult>>() {
                                });

                        request.addParam("adid", result);
                        request.addParam("email", id);
                        request.addParam("passwd", passwd);
                        request.addParam("captcha", captcha);

                        PPNetwork.requestCallback(request, mOriginal);
                    }
                });
    }

    /**
     * Merge 로그인
     *
     * @see LoginResult
     */
    public static AsyncTask<?, ?, ?> requestLoginMerge(String id, String passwd,
                                                       PPCallback<LoginResult> callback) {

        // No adid is fetched for the merge call, so it posts at once and returns its own network
        // task.
        PPRequestLogin<LoginResult> request = new PPRequestLogin<LoginResult>(
                HttpScheme.HTTPS, HttpMethod.POST, "/accounts/2/merge",
                new TypeToken<JsonResult<LoginResult>>() {
                });

        request.addParam("email", id);
        request.addParam("passwd", passwd);

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * 회원가입
     *
     * @param agreeMobilePolicy 이용자 약관 이용 동의 여부 (YN)
     * @param agreePmangPolicy  피망플러스 이용약관 동의 여부 (YN)
     * @param agreePrivatePolicy 개인정보 이용약관 동의 여부 (YN)
     * @param agreeAdDayPolicy 광고성정보 수신 동의 여부 (주간) (YN)
     * @param agreeAdNightPolicy 광고성정보 수신 동의 여부 (야간) (YN)
     * @see LoginResult
     */
    public static AsyncTask<?, ?, ?> requestSignup(Context context,
                                                   String id, String passwd, boolean agreeMobilePolicy,
                                                   boolean agreePmangPolicy, boolean agreePrivatePolicy, boolean agreeAdDayPolicy, boolean agreeAdNightPolicy, PPCallback<LoginResult> callback) {

        // Each boolean agreement flag becomes the string "Y" or "N". For example,
        // agreeAdNightPolicy false sends ad_night_yn=N.
        return PPAnalytics.requestAdid(context,
                new PPCallbackWrapped<LoginResult, String>(callback) {

                    @Override
                    public void onSuccess(String result) {
                        PPRequestLogin<LoginResult> request = new PPRequestLogin<LoginResult>(
                                HttpScheme.HTTPS, HttpMethod.POST, "/accounts/2/register",
                                new TypeToken<JsonResult<LoginResult>>() {
                                });

                        request.addParam("adid", result);
                        request.addParam("email", id);
                        request.addParam("passwd", passwd);
                        request.addParam("nickname", "");
                        request.addParam("agree_mobile_service_yn", agreeMobilePolicy ? "Y" : "N");
                        // agree_marketing_yn is sent as "Y" on every call; none of the method's
                        // parameters feed it.
                        request.addParam("agree_marketing_yn", "Y");
                        request.addParam("agree_pmang_yn", agreePmangPolicy ? "Y" : "N");
                        request.addParam("agree_privacy_yn", agreePrivatePolicy ? "Y" : "N");
                        request.addParam("ad_terms_agree_yn", agreeAdDayPolicy ? "Y" : "N");
                        request.addParam("ad_night_yn", agreeAdNightPolicy ? "Y" : "N");

                        PPNetwork.requestCallback(request, mOriginal);
                    }
                });
    }

    /**
     * 아이디 중복 확인
     *
     * @param id 이메일 아이디 (email)
     * @see MemberAttirbuteDupCheckResult
     */
    public static AsyncTask<?, ?, ?> checkEmailDuplicate(Context context,
                                                         final String id,
                                                         final PPCallback<MemberAttirbuteDupCheckResult> callback) {

        // The duplicate check builds a PPRequestApp with GET rather than a PPRequestLogin, and
        // holds it in a variable typed as PPRequestBase.
        return PPAnalytics.requestAdid(context,
                new PPCallbackWrapped<MemberAttirbuteDupCheckResult, String>(callback) {

                    @Override
                    public void onSuccess(String result) {
                        PPRequestBase request = new PPRequestApp<MemberAttirbuteDupCheckResult>(
                                HttpScheme.HTTPS, HttpMethod.GET, "/accounts/2/email/check",
                                new TypeToken<JsonResult<MemberAttirbuteDupCheckResult>>() {
                                });

                        request.addParam("email", id);
                        request.addParam("adid", result);

                        // Unlike the other wrapped methods, this passes the captured callback
                        // parameter directly instead of mOriginal. That is why callback is
                        // declared final: the anonymous class reads it.
                        PPNetwork.requestCallback(request, callback);
                    }
                });
    }

    /**
     * 디바이스 사용 여부 확인
     *
     * @see DeviceUsed
     */
    public static AsyncTask<?, ?, ?> requestDeviceUsed(Context context,
                                                       PPCallback<DeviceUsed> callback) {

        // Sends the adid together with the device's udid from getUdid, posting to the device
        // endpoint through a PPRequestApp.
        return PPAnalytics.requestAdid(context, new PPCallbackWrapped<DeviceUsed, String>(callback) {

            @Override
            public void onSuccess(String result) {
                PPRequestApp<DeviceUsed> request = new PPRequestApp<DeviceUsed>(
                        HttpScheme.HTTPS, HttpMethod.POST, "/device/used/2",
                        new TypeToken<JsonResult<DeviceUsed>>() {
                        });

                request.addParam("adid", result);
                request.addParam("udid", PPDevice.Factory.getInstance().getUdid());

                PPNetwork.requestCallback(request, mOriginal);
            }
        });
    }

    /**
     * 비회원 로그인
     *
     * @see LoginResult
     */
    public static AsyncTask<?, ?, ?> requestAnonymous(Context context,
                                                      PPCallback<LoginResult> callback) {

        // Guest login sends only the adid; no credentials or device id are added.
        return PPAnalytics.requestAdid(context,
                new PPCallbackWrapped<LoginResult, String>(callback) {

                    @Override
                    public void onSuccess(String result) {
                        PPRequestLogin<LoginResult> request = new PPRequestLogin<LoginResult>(
                                HttpScheme.HTTPS, HttpMethod.POST, "/accounts/login/guest",
                                new TypeToken<JsonResult<LoginResult>>() {
                                });

                        request.addParam("adid", result);

                        PPNetwork.requestCallback(request, mOriginal);
                    }
                });
    }

}
