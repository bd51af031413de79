/*
 * Static wrappers that build HTTPS POST requests to the /accounts/extern/{provider}/1/ endpoints.
 * Each adds a "provider" parameter, hands the request to PPNetwork.requestCallback and returns its
 * AsyncTask, so the result arrives through the callback. Login uses PPRequestLogin and parses a
 * LoginResult. Logout, unregister and revoke use PPRequestAuth and parse a Boolean.
 */
package com.brareno.external.api;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.auth.request.PPRequestLogin;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.eula.PPEula;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;

public class PPLoginApi {

    public static AsyncTask<?, ?, ?> requestLogin(final String provider, final String providerUserSrl, final String providerAccessToken, String consumerInformation,
                                                  String consumerInformationIssueDate, final PPCallback<LoginResult> callback) {

        // The anonymous TypeToken subclass keeps the generic type JsonResult<LoginResult>
        // available to Gson at runtime.
        final PPRequest request = new PPRequestLogin<>(HttpScheme.HTTPS, HttpMethod.POST,
                "/accounts/extern/{provider}/1/login", new TypeToken<JsonResult<LoginResult>>() {
        });

        request.addParam("provider", provider);
        request.addParam("provider_user_srl", providerUserSrl);
        request.addParam("provider_access_token", providerAccessToken);
        // The consumer information and its issue date are sent as given, under the names ci and
        // ci_issue_date.
        request.addParam("ci", consumerInformation);
        request.addParam("ci_issue_date", consumerInformationIssueDate);

        // Advertising consent is read from the EULA singleton at request time and sent as "Y" or
        // "N".
        PPEula eula = PPEula.Factory.getInstance();
        request.addParam("ad_terms_agree_yn", eula.isAdvertiseTerm() ? "Y" : "N");
        request.addParam("ad_night_yn", eula.isAdvertiseNightTerm() ? "Y" : "N");

        return PPNetwork.requestCallback(request, callback);
    }

    public static AsyncTask<?, ?, ?> requestLogout(final String provider, final PPCallback<Boolean> callback) {

        // Unlike login, this uses PPRequestAuth and parses a Boolean result. Unregister and revoke
        // follow the same pattern.
        final PPRequest request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST,
                "/accounts/extern/{provider}/1/logout", new TypeToken<JsonResult<Boolean>>() {
        });

        request.addParam("provider", provider);

        return PPNetwork.requestCallback(request, callback);
    }

    public static AsyncTask<?, ?, ?> requestUnregister(final String provider, final PPCallback<Boolean> callback) {
        final PPRequest request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST,
                "/accounts/extern/{provider}/1/unregister", new TypeToken<JsonResult<Boolean>>() {
        });

        request.addParam("provider", provider);

        return PPNetwork.requestCallback(request, callback);
    }

    public static AsyncTask<?, ?, ?> requestRevoke(final String provider, final PPCallback<Boolean> callback) {
        final PPRequest request = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST,
                "/accounts/extern/{provider}/1/revoke", new TypeToken<JsonResult<Boolean>>() {
        });
        request.addParam("provider", provider);
        return PPNetwork.requestCallback(request, callback);
    }
}
