/*
 * Builds the two authenticated HTTPS POST calls of this store's in-app purchase flow and passes
 * each to PPNetwork.requestCallback. The AsyncTask that call returns is handed back to the caller.
 * The JSON reply is parsed through the given TypeToken into an IAPRequest or a list of IAPResult
 * for the PPCallback.
 */
package com.brareno.purchase.onestore.api;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;
import com.brareno.purchase.api.model.IAPRequest;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.model.ProductType;
import com.brareno.purchase.onestore.model.OnePurchaseVerify;
import com.brareno.purchase.util.PPPurchaseUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPPurchaseOnestoreApi {

    /**
     * Asks the server for a payload for one in-app item; every call generates a fresh transaction
     * id through PPPurchaseUtil.
     */
    public static AsyncTask<?, ?, ?> requestIapPayload(String storeInAppId, String userPayload, PPCallback<IAPRequest> callback) {

        // The path keeps a {storeInAppId} placeholder, and the storeInAppId parameter below uses
        // the same name.
        PPRequest request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, "/onestore/v2/sid/{storeInAppId}/payload", new TypeToken<JsonResult<IAPRequest>>() {
        });

        request.addParam("storeInAppId", storeInAppId);
        request.addParam("tid", PPPurchaseUtil.generateTransactionId());
        request.addParam("userPayload", userPayload);

        return PPNetwork.requestCallback(request, callback);
    }

    public static AsyncTask<?, ?, ?> requestVerify(String onestoreAppId, List<OnePurchaseVerify> items, PPCallback<List<IAPResult>> callback) {

        PPRequest request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, "/onestore/v2/verify", new TypeToken<JsonResult<List<IAPResult>>>() {
        });

        request.addParam("onestore_app_id", onestoreAppId);

        JSONArray pays = new JSONArray();

        // Each item becomes one JSON object; an empty list sends signed_data as "[]", and a null
        // list throws NullPointerException here.
        for (OnePurchaseVerify item : items) {
            try {
                JSONObject object = new JSONObject();
                object.put("pay_id", item.getPayId());
                object.put("pay_dt", item.getPayDt());
                object.put("inapp_id", item.getInappId());
                // Only CONSUMABLE maps to "inapp"; any other use type, null included, is sent as
                // "subs".
                object.put("product_type", item.getUseType() == ProductType.CONSUMABLE ? "inapp" : "subs");

                // tx_id and receipt are left out entirely, rather than sent empty, when they are
                // null or empty.
                if (!TextUtils.isEmpty(item.getTxId())) {
                    object.put("tx_id", item.getTxId());
                }
                if (!TextUtils.isEmpty(item.getReceipt())) {
                    object.put("receipt", item.getReceipt());
                }

                pays.put(object);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The whole array travels as one string parameter, not as nested JSON.
        request.addParam("signed_data", pays.toString());

        return PPNetwork.requestCallback(request, callback);
    }
}
