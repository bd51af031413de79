/*
 * Builds the push-related server calls: reading and setting the user's push-allow flag,
 * registering the Firebase token, listing subscribed topics and claiming a push reward. Each
 * method wraps its path in an authenticated PPRequestAuth and adds its parameters. It then returns
 * the AsyncTask from PPNetwork.requestCallback, with the JSON reply parsed through the TypeToken
 * into the callback's type.
 */
package com.brareno.push.api;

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
import com.brareno.purchase.PPPurchaseConfig;
import com.brareno.push.api.model.PushTopic;
import com.brareno.push.api.model.RegisterTokenResult;

import java.util.List;

public class PPPushApi {

    public static AsyncTask<?, ?, ?> requestPushAllow(PPCallback<Boolean> callback) {
        PPRequest api = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, "/gcm/{app_id}/getAllow", new TypeToken<JsonResult<Boolean>>() {
        });
        // The {app_id} in the path and this parameter share a name; the value comes from PPApp,
        // not from the caller.
        api.addParam("app_id", PPApp.getAppId());
        return PPNetwork.requestCallback(api, callback);
    }

    public static AsyncTask<?, ?, ?> updatePushAllow(boolean isAllow, PPCallback<Boolean> callback) {
        PPRequest api = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, "/gcm/{app_id}/setAllow", new TypeToken<JsonResult<Boolean>>() {
        });
        api.addParam("app_id", PPApp.getAppId());
        // allow is added as a boolean value, not as a string.
        api.addParam("allow", isAllow);
        return PPNetwork.requestCallback(api, callback);
    }

    //FireBase Token을 등록한다.
    public static AsyncTask<?, ?, ?> registerPushToken(String pushToken, PPCallback<RegisterTokenResult> callback) {
        PPRequestAuth api = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, "/c2dm/{app_id}/register/2", new TypeToken<JsonResult<RegisterTokenResult>>() {
        });

        api.addParam("app_id", PPApp.getAppId());
        // The store code is the enum constant name of the configured store, so renaming that
        // constant changes what the server receives.
        api.addParam("store_cd", PPPurchaseConfig.getStore().name());
        api.addParam("device_token", pushToken);
        return PPNetwork.requestCallback(api, callback);
    }

    //get Categories topic
    public static AsyncTask<?, ?, ?> requestSubscribedToTopic(PPCallback<List<PushTopic>> callback) {
        PPRequestAuth api = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.GET, "/fcm/topic/IID/2", new TypeToken<JsonResult<List<PushTopic>>>() {
        });

        // Unlike the other calls, no app_id is sent; the platform is fixed to "ANDROID".
        api.addParam("platform_cd", "ANDROID");
        return PPNetwork.requestCallback(api, callback);
    }

    public static AsyncTask<?, ?, ?> requestPushReward(String rewardId, String extraInfo, PPCallback<String> callback) {
        // rewardId is concatenated into the path as given, so a null id produces
        // "/push/reward/null".
        PPRequestAuth api = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, "/push/reward/" + rewardId, new TypeToken<JsonResult<String>>() { });

        api.addParam("reward_info", extraInfo);

        return PPNetwork.requestCallback(api, callback);
    }
}
