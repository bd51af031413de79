// Stand-in for the Adiscope ad server (not the real service): a plain HTTP server on 127.0.0.1
// (JDK com.sun.net.httpserver, see StubHttpServer) that the ad SDK reaches through its one base-URL
// setting (the system property "adiscope.server.url", read in SessionManager; set it to url()).
// Each area adds its paths with XxxRoutes.register(this): AdRoutes (session, unit status, video,
// interstitial), OfferwallRoutes (offerwall). A handler's return value is sent as
// the JSON body itself (Gson, field names as written, as the SDK's models read them); throwing
// ApiError answers that HTTP status; returning a Raw sends it as is.
package com.fendabex.adiscope.stub;

import com.brareno.stub.StubHttpServer;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AdServer extends StubHttpServer {

    /** Thrown by a handler: answers this HTTP status with the message as a JSON error body. */
    public static final class ApiError extends Exception {
        public final int status;

        public ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Plain Gson, as the SDK's Utils.getGson() reads the models. */
    public static final Gson GSON = new Gson();

    private AdServer() throws IOException {
        super("AdServer");
    }

    public static AdServer start() {
        try {
            AdServer s = new AdServer();
            AdRoutes.register(s);
            OfferwallRoutes.register(s);
            s.listen();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "http://127.0.0.1:PORT", the value for the SDK's adiscope.server.url system property. */
    public String url() {
        return "http://" + address();
    }

    @Override
    protected boolean sendError(HttpExchange ex, Exception e) throws IOException {
        if (!(e instanceof ApiError)) return false;
        Map<String, Object> err = new LinkedHashMap<>();
        err.put("status", ((ApiError) e).status);
        err.put("message", e.getMessage());
        send(ex, ((ApiError) e).status, "application/json; charset=utf-8", GSON.toJson(err));
        return true;
    }

    @Override
    protected void sendResult(HttpExchange ex, Object result) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", result == null ? "" : GSON.toJson(result));
    }
}
