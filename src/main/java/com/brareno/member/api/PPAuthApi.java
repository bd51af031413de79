/*
 * Static wrappers for account authentication endpoints: fetching member auth info, resetting a
 * password with a token, requesting a phone verification code and confirming it. Each builds a
 * PPRequestAuth over HTTPS, sends it with PPNetwork.requestCallback and returns the AsyncTask, and
 * the parsed result goes to the callback.
 */
package com.brareno.member.api;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.member.api.model.AuthInfo;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;

public class PPAuthApi {

    /**
     * Sends no parameters and parses an AuthInfo from the response.
     */
    public static AsyncTask<?, ?, ?> requestMemberAuthInfo(PPCallback<AuthInfo> callback) {
        return PPNetwork.requestCallback(
                new PPRequestAuth(HttpScheme.HTTPS, HttpMethod.POST, "/members/pmang/authids/v2",
                        new TypeToken<JsonResult<AuthInfo>>() {}),
                callback
        );
    }

    public static AsyncTask<?, ?, ?> requestPasswordReset(String token, String email, String newPasswd, PPCallback<Boolean> callback) {
        // The new password is sent under the parameter name "passwd", together with the reset
        // token and the email.
        PPRequestAuth request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, "/accounts/reset_password", new TypeToken<JsonResult<Boolean>>() {});

        request.addParam("token", token);
        request.addParam("email", email);
        request.addParam("passwd", newPasswd);

        return PPNetwork.requestCallback(request, callback);
    }

    public static AsyncTask<?, ?, ?> requestPhoneAuthCode(final String phoneNum, PPCallback<Boolean> callback) {
        // This is a GET request, unlike the POST requests around it.
        PPRequest request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.GET, "/contact/phone/auth_code", new TypeToken<JsonResult<Boolean>>() {});

        request.addParam("phone_number", phoneNum);

        return PPNetwork.requestCallback(request, callback);
    }

    public static AsyncTask<?, ?, ?> requestPhoneAuthCodeConfirm(String code, PPCallback<Integer> callback) {
        // The response is parsed as an Integer rather than a Boolean.
        PPRequest request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, "/contact/phone/verify_auth_code", new TypeToken<JsonResult<Integer>>() {});

        request.addParam("code", code);

        return PPNetwork.requestCallback(request, callback);
    }


}
