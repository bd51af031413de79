// Stand-in for the P+ platform API server (not the real service): a plain HTTP server on 127.0.0.1
// (JDK com.sun.net.httpserver, see StubHttpServer) that the SDK reaches through PPApiServer.LOCAL +
// its develop address (address()). Each area adds its paths with XxxRoutes.register(this).
// Handlers answer from the request and the in-memory state; their return value becomes "value" of
// the JsonResult envelope (snake_case keys).
package com.brareno.stub;

import com.brareno.network.exception.model.ErrorCode;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PlatformServer extends StubHttpServer {

    /** Thrown by a handler: answers the error envelope with this result_code (HTTP 200, as the SDK expects). */
    public static final class ApiError extends Exception {
        public final String resultCode;

        public ApiError(String resultCode, String message) {
            super(message);
            this.resultCode = resultCode;
        }
    }

    /** Same naming as the SDK's PPGsonManager, so models serialise to the keys the SDK reads. */
    public static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .serializeNulls()
            .create();

    private PlatformServer() throws IOException {
        super("PlatformServer");
    }

    public static PlatformServer start() {
        try {
            PlatformServer s = new PlatformServer();
            CoreRoutes.register(s);
            CommerceRoutes.register(s);
            PurchaseRoutes.register(s);
            MemberRoutes.register(s);
            s.listen();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected boolean sendError(HttpExchange ex, Exception e) throws IOException {
        if (!(e instanceof ApiError)) return false;
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("result_code", ((ApiError) e).resultCode);
        env.put("result_msg", e.getMessage());
        env.put("error_params", new LinkedHashMap<String, Object>());
        env.put("error_host", address());
        env.put("error_timestamp", String.valueOf(System.currentTimeMillis()));
        env.put("error_message", e.getMessage());
        env.put("error_message_detail", e.getMessage());
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env));
        return true;
    }

    @Override
    protected void sendResult(HttpExchange ex, Object result) throws IOException {
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("result_code", ErrorCode.API_OK.code);
        env.put("result_msg", "OK");
        env.put("value", result);
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env));
    }
}
