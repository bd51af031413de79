/*
 * Sends analytics parameters to the server. It builds an authenticated HTTPS POST, copies every
 * map entry in as a request parameter, and hands the request to PPNetwork, which reports through
 * the callback.
 */
package com.brareno.analytics.api;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;

import java.util.Map;

public class PPAnalyticsApi {

    public static final String URL_LOG_TRACKING_EVENT = "/members/analytics/referrer/ANDROID";

    public static AsyncTask<?, ?, ?> requestAnalytics(Map<String, Object> params, PPCallback<Boolean> callback) {

        // The anonymous TypeToken subclass keeps the generic type JsonResult<Boolean>, which is
        // erased at runtime, available for parsing the response.
        final PPRequest request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, "/members/analytics", new TypeToken<JsonResult<Boolean>>() {
        });
        // Each entry becomes one parameter, so an empty map sends a POST with no parameters.
        for (String key : params.keySet()) {
            request.addParam(key, params.get(key));
        }


        // The AsyncTask returned by PPNetwork is passed back so the caller holds a reference to
        // the running request.
        return PPNetwork.requestCallback(request, callback);

    }
}
