/*
 * Carries a failed API result as a PPException with error code 300. It keeps the result code,
 * error params, host, timestamp and the detail shown to the user. One constructor copies these
 * from a JsonResult; the other builds a client-side error from a code and message, and that
 * message also serves as the detail.
 */
package com.brareno.network.exception;

import com.brareno.base.exception.PPException;
import com.brareno.network.api.model.JsonResult;

import java.util.HashMap;
import java.util.Map;

/**
 * The server answered with a result_code other than ErrorCode.API_OK. The error message is the
 * server's result_msg; getErrorMessageDetail is the text meant for the user.
 */
public class PPApiException extends PPException {

    /**
     * Platform error code for every API failure; PPNetworkException uses 200.
     */
    private static final int PP_ERROR_CODE_API = 300;

    private final String resultCode;
    private final Map<String, Object> errorParams;
    private final String errorHost;
    private final String errorTimestamp;
    private final String errorMessageDetail;

    public PPApiException(JsonResult<?> jsonResult) {
        // result_msg is preferred; when it is null, the JsonResult's error message becomes the
        // exception message.
        super(PP_ERROR_CODE_API, jsonResult.getResultMsg() != null ? jsonResult.getResultMsg() : jsonResult.getErrorMessage());
        this.resultCode = jsonResult.getResultCode();
        // An empty map replaces a missing one, so callers never need a null check.
        this.errorParams = jsonResult.getErrorParams() != null ? jsonResult.getErrorParams() : new HashMap<String, Object>();
        this.errorHost = jsonResult.getErrorHost();
        this.errorTimestamp = jsonResult.getErrorTimestamp();
        this.errorMessageDetail = jsonResult.getErrorMessageDetail();
    }

    public PPApiException(String resultCode, String message) {
        super(PP_ERROR_CODE_API, message);
        this.resultCode = resultCode;
        this.errorParams = new HashMap<String, Object>();
        this.errorHost = null;
        this.errorTimestamp = null;
        // Client-raised errors have no separate detail, so the message is what the user sees.
        this.errorMessageDetail = message;
    }

    public String getResultCode() {
        return resultCode;
    }

    /** Never null. */
    public Map<String, Object> getErrorParams() {
        return errorParams;
    }

    public String getErrorHost() {
        return errorHost;
    }

    public String getErrorTimestamp() {
        return errorTimestamp;
    }

    public String getErrorMessageDetail() {
        return errorMessageDetail;
    }
}
