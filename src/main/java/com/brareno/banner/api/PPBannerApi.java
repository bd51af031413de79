/*
 * Builds the banner-related GET requests over HTTPS and passes each to PPNetwork.requestCallback,
 * which returns the running AsyncTask and reports the parsed JsonResult payload to the given
 * callback. The three requests fetch platform inspection status, the per-app game maintenance
 * banner and the per-app promotion banner list. The last two both send the app id as the app_id
 * parameter that their paths name as {app_id}.
 */
package com.brareno.banner.api;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.PPApp;
import com.brareno.auth.PPAuth;
import com.brareno.banner.api.model.Banner;
import com.brareno.banner.api.model.Inspection;
import com.brareno.base.callback.PPCallback;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;
import com.brareno.network.request.PPRequestBase;

import java.util.List;

public class PPBannerApi {
    /**
     * 플랫폼 점검 배너 정보를 가져온다.
     *
     * @param callback 결과 콜백
     */
    public static AsyncTask<?, ?, ?> requestPmangMaintenance(PPCallback<Inspection> callback) {
        // Unlike the other two requests, this one attaches neither an app id nor an access token.
        PPRequest request = new PPRequest(HttpScheme.HTTPS, HttpMethod.GET, "/inspection/status.json",
                new TypeToken<JsonResult<Inspection>>() {
                }, true);
        return PPNetwork.requestCallback(request, callback);
    }


    /**
     * 게임 점검용 배너 공지 정보를 가져온다.
     */
    public static AsyncTask<?, ?, ?> requestGameMaintenance(final PPCallback<Banner> callback) {
        @SuppressWarnings({"unchecked", "rawtypes"})
        PPRequest<JsonResult<Banner>> request = new PPRequestBase(HttpScheme.HTTPS, HttpMethod.GET, "/apps/{app_id}/maintenance_banner",
                new TypeToken<JsonResult<Banner>>() {
                });
        request.addParam("app_id", PPApp.getAppId());

        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * 홍보 배너 정보를 가져온다.
     *
     * @param payload 홍보 메세지
     * @param callback 결과 콜백
     */
    public static AsyncTask<?, ?, ?> requestBanner(String payload,
            PPCallback<List<Banner>> callback) {

        @SuppressWarnings({"unchecked", "rawtypes"})
        PPRequest<JsonResult<List<Banner>>> request = new PPRequestBase(HttpScheme.HTTPS, HttpMethod.GET, "/apps/{app_id}/banners",
                new TypeToken<JsonResult<List<Banner>>>() {
                });
        // The access token goes in a header and is read from the PPAuth singleton each time this
        // request is built.
        request.addHeader("access_token", PPAuth.Factory.getInstance().getAccessToken());
        request.addParam("app_id", PPApp.getAppId());
        // A null or empty payload is left out entirely instead of being sent as an empty
        // parameter.
        if (!TextUtils.isEmpty(payload)) {
            request.addParam("payload", payload);
        }
        return PPNetwork.requestCallback(request, callback);
    }
}
