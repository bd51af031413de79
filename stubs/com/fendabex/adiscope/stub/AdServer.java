// Stand-in for the Adiscope ad server (not the real service): a plain HTTP server on 127.0.0.1
// (JDK com.sun.net.httpserver) that the ad SDK reaches through its one base-URL setting (the
// system property "adiscope.server.url", read in SessionManager; set it to url()). Each area
// adds its paths with XxxRoutes.register(this): AdRoutes (session, unit status, video,
// interstitial), OfferwallRoutes (offerwall). A handler's return value is sent as
// the JSON body itself (Gson, field names as written, as the SDK's models read them); throwing
// ApiError answers that HTTP status; returning a Raw sends it as is.
package com.fendabex.adiscope.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AdServer {

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** One request as the handlers see it. params = query + form fields. */
    public static final class Request {
        public final String method, path;
        public final Map<String, String> params, headers;
        public final Matcher match;
        public final byte[] body;

        Request(String method, String path, Map<String, String> params, Map<String, String> headers,
                Matcher match, byte[] body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.match = match;
            this.body = body;
        }
    }

    /** Thrown by a handler: answers this HTTP status with the message as a JSON error body. */
    public static final class ApiError extends Exception {
        public final int status;

        public ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Returned by a handler: sent as is. */
    public static final class Raw {
        public final int status;
        public final String contentType, body;

        public Raw(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    /** Plain Gson, as the SDK's Utils.getNson() reads the models. */
    public static final Gson GSON = new Gson();

    public final Map<String, Object> state = new ConcurrentHashMap<>();
    /** Every request served, in order ("METHOD /path?query"), for tests that check what was sent. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    private final List<Route> routes = Collections.synchronizedList(new ArrayList<Route>());
    private final HttpServer server;
    private final ExecutorService executor;

    private AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::serve);
    }

    public static AdServer start() {
        try {
            AdServer s = new AdServer();
            AdRoutes.register(s);
            OfferwallRoutes.register(s);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "127.0.0.1:PORT". */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", the value for the SDK's adiscope.server.url system property. */
    public String url() {
        return "http://" + address();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** method: GET, POST or "*" for any; pathRegex is matched against the whole path. */
    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            log.add(method + " " + path + (query == null ? "" : "?" + query));
            byte[] body = readAll(ex.getRequestBody());

            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                if (!h.getValue().isEmpty()) headers.put(h.getKey(), h.getValue().get(0));
            }
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(query, params);
            String contentType = headers.get("Content-Type");
            if (body.length > 0 && (contentType == null || contentType.startsWith("application/x-www-form-urlencoded"))) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }

            Route found = null;
            Matcher matcher = null;
            synchronized (routes) {
                for (Route r : routes) {
                    if (!"*".equals(r.method) && !r.method.equalsIgnoreCase(method)) continue;
                    Matcher m = r.pattern.matcher(path);
                    if (m.matches()) {
                        found = r;
                        matcher = m;
                        break;
                    }
                }
            }
            if (found == null) {
                send(ex, 404, "text/plain; charset=utf-8", "no route for " + method + " " + path);
                return;
            }

            Request request = new Request(method, path, Collections.unmodifiableMap(params),
                    Collections.unmodifiableMap(headers), matcher, body);
            Object result;
            try {
                result = found.handler.handle(request);
            } catch (ApiError e) {
                Map<String, Object> err = new LinkedHashMap<>();
                err.put("status", e.status);
                err.put("message", e.getMessage());
                send(ex, e.status, "application/json; charset=utf-8", GSON.toJson(err));
                return;
            }
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                send(ex, raw.status, raw.contentType, raw.body);
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", result == null ? "" : GSON.toJson(result));
        } catch (Throwable t) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t));
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
