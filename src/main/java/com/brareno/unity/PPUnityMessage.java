package com.brareno.unity;

import com.google.gson.JsonPrimitive;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.unity3d.player.UnityPlayer;

/**
 * Unity로 보내는 결과 메시지입니다.<br>
 * The result message sent back to Unity. It goes to the game object (default
 * {@value #DEFAULT_GAME_OBJECT}) with method {@value #METHOD_SUCCESS} or {@value #METHOD_FAIL}, and the
 * message is {"request_id":"&lt;id&gt;","response":&lt;result JSON&gt;}, so the game can match it
 * to its call.
 */
public class PPUnityMessage {

    private static PPLogger logger = PPLoggerFactory.getLogger(PPUnityMessage.class);

    public static final String DEFAULT_GAME_OBJECT = "PPSdkCallback";
    public static final String METHOD_SUCCESS = "OnSuccess";
    public static final String METHOD_FAIL = "OnFail";

    private final String requestId;
    private final String gameObjectName;

    public PPUnityMessage(String requestId) {
        this(requestId, DEFAULT_GAME_OBJECT);
    }

    public PPUnityMessage(String requestId, String gameObjectName) {
        this.requestId = requestId;
        this.gameObjectName = gameObjectName;
    }

    /**
     * @param json 결과 JSON ({"response_code":0, "value": ...})<br>result JSON
     */
    public void sendSuccess(String json) {
        send(METHOD_SUCCESS, json);
    }

    /**
     * @param json 오류 JSON ({"response_code":&lt;code&gt;,"value":{"error_message":...}})<br>error JSON
     */
    public void sendFail(String json) {
        send(METHOD_FAIL, json);
    }

    private void send(String methodName, String json) {
        // The result JSON is put in as is; the request id is quoted as a JSON string.
        String message = "{\"request_id\":" + (requestId == null ? "null" : new JsonPrimitive(requestId).toString()) + ",\"response\":" + json + "}";
        logger.d("send %s.%s : %s", gameObjectName, methodName, message);
        UnityPlayer.UnitySendMessage(gameObjectName, methodName, message);
    }
}
