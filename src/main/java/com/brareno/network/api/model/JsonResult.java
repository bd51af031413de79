/*
 * Carries one parsed API response: result code and message, optional error parameters, error host,
 * timestamp, message and detail, a value of type T, and the raw response body. The string
 * constants name the response keys for these parts. Among the fields, only respBody has a setter.
 */
package com.brareno.network.api.model;

import java.util.Map;

public class JsonResult<T> {
    public static final String RESP_KEY_RESULT_CODE = "result_code";
    public static final String RESP_KEY_RESULT_MSG = "result_msg";
    public static final String RESP_KEY_ERROR_PARAMS = "error_params";

    public static final String RESP_KEY_ERROR_HOST = "error_host";
    public static final String RESP_KEY_ERROR_TIMESTAMP = "error_timestamp";
    public static final String RESP_KEY_ERROR_MESSAGE = "error_message";
    public static final String RESP_KEY_ERROR_MESSAGE_DETAIL = "error_message_detail";

    private String resultCode;
    private String resultMsg;
    private Map<String, Object> errorParams;
    private T value;
    private String respBody;

    private String errorHost;
    private String errorTimestamp;
    private String errorMessage;
    private String errorMessageDetail;

    public JsonResult() {
    }

    /**
     * Leaves value and respBody null; respBody can be filled in later through setRespBody.
     */
    public JsonResult(String resultCode, String resultMsg, Map<String, Object> errorParams, String errorHost, String errorTimestamp, String errorMessage, String errorMessageDetail) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.errorParams = errorParams;
        this.errorHost = errorHost;
        this.errorTimestamp = errorTimestamp;
        this.errorMessage = errorMessage;
        this.errorMessageDetail = errorMessageDetail;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    /**
     * Returns the stored map itself, so changes made through it show up in this result.
     */
    public Map<String, Object> getErrorParams() {
        return this.errorParams;
    }

    public T getValue() {
        return this.value;
    }

    public String getRespBody() {
        return this.respBody;
    }

    public void setRespBody(String respBody) {
        this.respBody = respBody;
    }

    public String getErrorHost() {
        return errorHost;
    }

    public String getErrorTimestamp() {
        return errorTimestamp;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorMessageDetail() {
        return errorMessageDetail;
    }

    @Override
    public String toString() {
        // Prints only the raw body, for example "JsonResult : null" when setRespBody was never
        // called; the parsed fields are not included.
        return "JsonResult : " + respBody;
    }
}
