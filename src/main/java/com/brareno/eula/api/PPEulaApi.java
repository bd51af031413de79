/*
 * Builds two authenticated HTTPS POST requests to the terms server and passes them to PPNetwork,
 * which reports to the given callback and returns the AsyncTask. One request fetches the user's
 * consent state, parsed as PolicyStatus. The other records the ad and night-ad consent choices as
 * Y/N flags.
 */
package com.brareno.eula.api;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.PPApp;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.eula.api.model.PolicyStatus;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;

public class PPEulaApi {
    /**
     * 사용자의 약관 동의상태를 요청.
     * @param callback callback
     */
    public static AsyncTask<?, ?, ?> requestEulaState(PPCallback<PolicyStatus> callback) {

        // A fixed path; the only parameter sent with the authenticated request is the platform
        // code.
        String api = "/eula/3/status";

        PPRequestAuth<PolicyStatus> pr = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, api,
                new TypeToken<JsonResult<PolicyStatus>>() {
                });
        pr.addParam("platform_cd", "ANDROID");

        return PPNetwork.requestCallback(pr, callback);
    }

    /**
     * 광고 동의 등록.
     * @param agree 동의
     * @param agreeNight 야간 동의
     * @param callback callback
     */
    public static AsyncTask<?, ?, ?> registerAdvertisePolicy(boolean agree, boolean agreeNight, PPCallback<Boolean> callback) {

        String api = "/eula/{appId}/agree";

        PPRequestAuth<Boolean> pr = new PPRequestAuth<>(HttpScheme.HTTPS, HttpMethod.POST, api,
                new TypeToken<JsonResult<Boolean>>() {
        });
        pr.addParam("platform_cd", "ANDROID");
        pr.addParam("appId", PPApp.getAppId());
        // Booleans go out as "Y" or "N"; for example agree=true with agreeNight=false sends
        // ad_terms_agree_yn=Y and ad_night_agree_yn=N.
        pr.addParam("ad_terms_agree_yn", agree ? "Y" : "N");
        pr.addParam("ad_night_agree_yn", agreeNight ? "Y" : "N");

        return PPNetwork.requestCallback(pr, callback);
    }
}
