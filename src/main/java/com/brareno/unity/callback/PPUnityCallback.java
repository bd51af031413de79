/*
 * Sends callback outcomes to Unity through a PPUnityMessage tied to the request id and optional
 * game object: successes are serialized with Gson and wrapped in a response envelope, failures
 * send only the exception message.
 */
package com.brareno.unity.callback;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.unity.PPUnityMessage;

import java.util.Locale;

public class PPUnityCallback<Result> extends PPCallback<Result> {
    private final PPUnityMessage unityMessage;

    public PPUnityCallback(String reqID) {
        unityMessage = new PPUnityMessage(reqID);
    }

    public PPUnityCallback(String reqID, String gameObjectName) {
        unityMessage = new PPUnityMessage(reqID, gameObjectName);
    }

    @Override
    public void onSuccess(Result value) {
        sendSuccessMessage(PPGsonManager.getInstance().toJson(value));
    }

    @Override
    public void onFail(PPException e) {
        unityMessage.sendFail(e.getMessage());
    }

    public void sendSuccessMessage(String value) {
        // The value is inserted unquoted, so it must already be JSON; value {"a":1} gives
        // {"response_code":0, "value": {"a":1}}.
        String json = String.format(Locale.US, "{\"response_code\":%d, \"value\": %s}", 0, value);
        unityMessage.sendSuccess(json);
    }
}
