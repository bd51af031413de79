/*
 * Static wrappers for friend and contact endpoints. Each builds an HTTPS request, adds its
 * parameters, passes it to PPNetwork.requestCallback and returns the AsyncTask, so results arrive
 * through the callback. Most requests are PPRequestAuth. The invitation-message request uses
 * PPRequestBase instead and adds the app id, the logged-in member id and the store code itself.
 * The export and register requests read the device udid from the PPDevice singleton at call time.
 */
package com.brareno.member.api;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.PPApp;
import com.brareno.auth.PPAuth;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.device.PPDevice;
import com.brareno.member.api.model.SMSMessage;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;
import com.brareno.network.request.PPRequestBase;
import com.brareno.purchase.PPPurchaseConfig;

public class PPFriendApi {

    /**
     * The two flags are sent as separate parameters, so either kind of deletion can be requested
     * alone.
     */
    public static AsyncTask requestFriendsDelete(boolean deletePp, boolean deleteContact, PPCallback<Boolean> callback) {
        PPRequestAuth request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, "/friends/delete", new TypeToken<JsonResult<Boolean>>() {});

        request.addParam("delete_pp", deletePp);
        request.addParam("delete_contact", deleteContact);

        return PPNetwork.requestCallback(request, callback);
    }

    public static AsyncTask requestFriendsRestore(PPCallback<Boolean> callback) {
        return PPNetwork.requestCallback(
                new PPRequestAuth(HttpScheme.HTTPS, HttpMethod.POST, "/contact/friends/restore",
                        new TypeToken<JsonResult<Boolean>>() {}),
                callback
        );
    }

    public static AsyncTask<?, ?, ?> requestContactsExport(final String data, PPCallback<Long> callback) {
        PPRequest request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, "/contact/import", new TypeToken<JsonResult<Long>>() {});

        // compressed is always true. upload is true only for non-empty data, so null or "" sends
        // false, and the data parameter is still added.
        request.addParam("compressed", true);
        request.addParam("upload", !TextUtils.isEmpty(data));
        request.addParam("data", data);

        request.addParam("udid", PPDevice.Factory.getInstance().getUdid());

        return PPNetwork.requestCallback(request, callback);
    }

    public static AsyncTask<?, ?, ?> requestContactsFriendsUse(PPCallback<Boolean> callback) {
        return PPNetwork.requestCallback(
                new PPRequestAuth(HttpScheme.HTTPS, HttpMethod.GET, "/contact/use_friend_mapping/status",
                        new TypeToken<JsonResult<Boolean>>() {}),
                callback
        );
    }

    public static AsyncTask<?, ?, ?> requestContactsRegister(final boolean use, PPCallback<Boolean> callback) {
        PPRequest request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, "/contact/phone/register/udid", new TypeToken<JsonResult<Boolean>>() {});

        request.addParam("udid", PPDevice.Factory.getInstance().getUdid());
        // use_yn carries the boolean as given; it is not turned into "Y" or "N" here.
        request.addParam("use_yn", use);

        return PPNetwork.requestCallback(request, callback);
    }


    /**
     * @param callback 디폴트 메시지를 받아온다.
     */
    public static AsyncTask<?, ?, ?> requestContactsInvitationMessage(boolean fromContact, boolean reviewDefaultMsg, PPCallback<SMSMessage> callback) {
        // Uses PPRequestBase rather than PPRequestAuth, and supplies the app id and member id as
        // explicit parameters.
        PPRequest request = new PPRequestBase<>(HttpScheme.HTTPS, HttpMethod.POST, "/contact/invitations/{app_id}/message", new TypeToken<JsonResult<SMSMessage>>() {});

        request.addParam("app_id", PPApp.getAppId());
        // The logged-in member comes from the PPAuth singleton at the moment the request is built.
        request.addParam("member_id", PPAuth.Factory.getInstance().getLoginMember().getMemberId());
        request.addParam("pg_code", PPPurchaseConfig.getStore());
        // sns_cd is "CONTACT" when the invitation comes from contacts and "SHARE" otherwise.
        request.addParam("sns_cd", fromContact ? "CONTACT" : "SHARE");
        // is_review forwards reviewDefaultMsg, which sets whether the review version of the
        // default message is requested.
        request.addParam("is_review", reviewDefaultMsg);

        return PPNetwork.requestCallback(request, callback);
    }
}
