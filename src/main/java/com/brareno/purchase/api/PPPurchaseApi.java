package com.brareno.purchase.api;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;
import com.brareno.purchase.api.model.PayPossibleResult;

/**
 * Pay 결제 가능 여부 관련 서버 요청
 * 
 */
public class PPPurchaseApi {

    /**
     * 해당하는 in-app 상품이 결제 가능한 지 정보를 요청합니다.
     * 
     * @param inAppId
     * @param isFirstCheck
     * @param callback 결제가능여부 결과를 받습니다.
     */ 
    public static AsyncTask<?, ?, ?> requestCheckPurchasePossible(String inAppId, boolean isFirstCheck,
        PPCallback<PayPossibleResult> callback) {
        // The response body is parsed as a JsonResult wrapping a PayPossibleResult, so the
        // callback gets the parsed payload type.
        PPRequest req = new PPRequestAuth<JsonResult<PayPossibleResult>>(HttpScheme.HTTPS,
            HttpMethod.POST, "/pay/possible", new TypeToken<JsonResult<PayPossibleResult>>() {});

        req.addParam("inapp_id", inAppId);
        // The server takes this flag as "Y" or "N" rather than a JSON boolean.
        req.addParam("check_first_yn", isFirstCheck ? "Y" : "N");

        return PPNetwork.requestCallback(req, callback);
    }
    
    /**
     * 해당하는 in-app 상품이 결제 가능한 지 정보를 Kakao CI 정보와 함께 요청합니다.
     * 
     * @param inAppId
     * @param isFirstCheck
     * @param ci
     * @param ciIssueDate
     * @param callback 결제가능여부 결과를 받습니다.
     */   
    public static AsyncTask<?, ?, ?> requestCheckPurchasePossibleForKakao(String inAppId, boolean isFirstCheck, 
        String ci, String ciIssueDate, PPCallback<PayPossibleResult> callback) {
        
        // Same shape as the plain check, with a different path and two extra CI parameters.
        PPRequest req = new PPRequestAuth<JsonResult<PayPossibleResult>>(HttpScheme.HTTPS, 
            HttpMethod.POST, "/pay/possible/kakao", new TypeToken<JsonResult<PayPossibleResult>>() {});
        
        req.addParam("inapp_id", inAppId);
        req.addParam("check_first_yn", isFirstCheck ? "Y" : "N");
        // ci and ciIssueDate are passed through as given, with no null or format check here.
        req.addParam("ci", ci);
        req.addParam("ci_issue_date", ciIssueDate);
        
        return PPNetwork.requestCallback(req, callback);
    }
}
