/*
 * Builds authenticated HTTPS POST requests for the server side of a store purchase and hands each
 * to PPNetwork with the caller's callback, returning the running AsyncTask. Each request carries a
 * TypeToken, so the JSON body is read as a JsonResult of the callback's own type. The three calls
 * cover getting a payload for an item, verifying signed purchase data and finishing a payment by
 * its id.
 */
package com.brareno.purchase.google.api;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.PPApp;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;
import com.brareno.purchase.api.model.IAPRequest;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.util.PPPurchaseUtil;

import java.util.List;

public class PPPurchaseGoogleApi {

    public static AsyncTask<?, ?, ?> requestIapPayloadV3(String storeInAppId, String userPayload,
                                                  PPCallback<IAPRequest> callback) {

        PPRequest request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST,
                "/market/v3/sid/{storeInAppId}/payload", new TypeToken<JsonResult<IAPRequest>>() {
        });
        request.addParam("storeInAppId", storeInAppId);
        // A new transaction id is generated on every call, so two requests for the same item send
        // different tid values.
        request.addParam("tid", PPPurchaseUtil.generateTransactionId());
        request.addParam("userPayload", userPayload);

        return PPNetwork.requestCallback(request, callback);
    }

    public static AsyncTask<?, ?, ?> requestVerifyV3(String signedData, PPCallback<List<IAPResult>> callback) {

        PPRequest request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, "/market/v3/verify",
                new TypeToken<JsonResult<List<IAPResult>>>() {
                });
        // The app id is read from PPApp rather than passed in by the caller.
        request.addParam("appId", PPApp.getAppId());
        request.addParam("signedData", signedData);

        return PPNetwork.requestCallback(request, callback);
    }

    public static AsyncTask<?, ?, ?> requestFinishV3(String payId, PPCallback<Boolean> callback) {

        PPRequest request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, "/market/v3/finish",
                new TypeToken<JsonResult<Boolean>>() {
                });
        // This request uses the snake_case key pay_id, while the other two requests use camelCase
        // keys.
        request.addParam("pay_id", payId);

        return PPNetwork.requestCallback(request, callback);
    }
}
