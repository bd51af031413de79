/*
 * Builds one authenticated HTTPS GET request for a member's app list, one page at a time. It sends
 * the page start, the page size and the member id through PPNetwork.requestCallback.
 */
package com.brareno.member.api;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.request.api.model.App;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.api.model.PagingList;
import com.brareno.network.api.model.PagingParam;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;

public class PPAppApi {

    public static AsyncTask<?, ?, ?> requestMemberAppList(long memberId, PagingParam pageParam, PPCallback<PagingList<App>> callback){
        PPRequestAuth request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.GET, "/members/{member_id}/apps", new TypeToken<JsonResult<PagingList<App>>>() {});

        request.addParam("start", pageParam.start);
        request.addParam("size", pageParam.size);
        // A positive id is sent as a Long. Zero or a negative id sends the literal "@self", so
        // requestMemberAppList(0, ...) asks about the current member.
        request.addParam("member_id", memberId > 0 ? Long.valueOf(memberId) : "@self");

        return PPNetwork.requestCallback(request, callback);
    }
}
