/*
 * Sends two session-ending calls: logout and guest-account removal. Each is an empty POST through
 * PPRequestAuth, whose JSON result is read as a Boolean and passed to the callback. The AsyncTask
 * returned is the network task itself.
 */
package com.brareno.member.api;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;

/**
 * 로그아웃 REST API
 */
public class PPLogoutApi {

    /**
     * 계정 로그아웃
     */
    public static AsyncTask<?, ?, ?> requestLogout(PPCallback<Boolean> callback) {

        PPRequestAuth<Boolean> request = new PPRequestAuth<Boolean>(
                HttpScheme.HTTPS, HttpMethod.POST, "/accounts/logout",
                new TypeToken<JsonResult<Boolean>>() {
                });

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * 비회원 탈퇴
     */
    public static AsyncTask<?, ?, ?> requestUnregisterAnonymous(PPCallback<Boolean> callback) {

        // Takes no parameters, so nothing in this method identifies the account beyond what
        // PPRequestAuth itself adds.
        PPRequestAuth<Boolean> request = new PPRequestAuth<Boolean>(
                HttpScheme.HTTPS, HttpMethod.POST, "/accounts/unregister/1/anonymous",
                new TypeToken<JsonResult<Boolean>>() {
                });

        return PPNetwork.requestCallback(request, callback);
    }

}
