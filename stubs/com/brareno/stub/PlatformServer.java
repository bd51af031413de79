// Stand-in for the P+ platform API server (not the real service): a plain HTTP server on 127.0.0.1
// (JDK com.sun.net.httpserver) that the SDK reaches through PPApiServer.LOCAL + its develop address.
// Each area adds its paths with XxxRoutes.register(this). Handlers answer from the request and the
// in-memory state; their return value becomes "value" of the JsonResult envelope (snake_case keys).
package com.brareno.stub;

import com.brareno.network.exception.model.ErrorCode;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PlatformServer {

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** One request as the handlers see it. params = query + form fields (+ multipart string parts). */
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

    /** Thrown by a handler: answers the error envelope with this result_code (HTTP 200, as the SDK expects). */
    public static final class ApiError extends Exception {
        public final String resultCode;

        public ApiError(String resultCode, String message) {
            super(message);
            this.resultCode = resultCode;
        }
    }

    /** Returned by a handler: sent as is (non-JSON pages, other HTTP statuses). */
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

    /** Same naming as the SDK's PPGsonManager, so models serialise to the keys the SDK reads. */
    public static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .serializeNulls()
            .create();

    public final Map<String, Object> state = new ConcurrentHashMap<>();
    private final List<Route> routes = Collections.synchronizedList(new ArrayList<Route>());
    private final HttpServer server;
    private final ExecutorService executor;

    private PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "PlatformServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
    }

    public static PlatformServer start() {
        try {
            PlatformServer s = new PlatformServer();
            CoreRoutes.register(s);
            CommerceRoutes.register(s);
            PurchaseRoutes.register(s);
            MemberRoutes.register(s);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "127.0.0.1:PORT", the value for PPNetworkConfig's develop address. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** method: GET, POST, PUT, DELETE or "*" for any; pathRegex is matched against the whole path. */
    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());

            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                if (!h.getValue().isEmpty()) headers.put(h.getKey(), h.getValue().get(0));
            }
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String contentType = headers.get("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(contentType, body, params);
            } else if (body.length > 0) {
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
                Map<String, Object> env = new LinkedHashMap<>();
                env.put("result_code", e.resultCode);
                env.put("result_msg", e.getMessage());
                env.put("error_params", new LinkedHashMap<String, Object>());
                env.put("error_host", address());
                env.put("error_timestamp", String.valueOf(System.currentTimeMillis()));
                env.put("error_message", e.getMessage());
                env.put("error_message_detail", e.getMessage());
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env));
                return;
            }
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                send(ex, raw.status, raw.contentType, raw.body);
                return;
            }
            Map<String, Object> env = new LinkedHashMap<>();
            env.put("result_code", ErrorCode.API_OK.code);
            env.put("result_msg", "OK");
            env.put("value", result);
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env));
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

    /** Keeps the string parts (no filename) of a multipart/form-data body; file parts are in body. */
    private static void parseMultipart(String contentType, byte[] body, Map<String, String> into) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) return;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String[] sections = text.split("--" + Pattern.quote(b.group(1)));
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String section : sections) {
            int headEnd = section.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = section.substring(0, headEnd);
            if (head.contains("filename=")) continue;
            Matcher n = name.matcher(head);
            if (!n.find()) continue;
            String value = section.substring(headEnd + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            into.put(n.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }
}
