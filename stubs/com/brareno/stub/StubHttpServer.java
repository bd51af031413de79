// Plumbing shared by the two server stand-ins (PlatformServer for the platform SDK, the ad SDK's
// AdServer): a plain HTTP server on 127.0.0.1 and a free port (JDK com.sun.net.httpserver) whose
// areas add their paths with route(...). Each subclass sends a handler's result and its own
// ApiError in the shape its SDK reads; a returned Raw is sent as is.
package com.brareno.stub;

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

public abstract class StubHttpServer {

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

    public final Map<String, Object> state = new ConcurrentHashMap<>();
    /** Every request served, in order ("METHOD /path?query"), for tests that check what was sent. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    private final List<Route> routes = Collections.synchronizedList(new ArrayList<Route>());
    private final HttpServer server;
    private final ExecutorService executor;

    protected StubHttpServer(String threadName) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, threadName);
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
    }

    /** Starts serving once the subclass has registered its areas' routes. */
    protected void listen() {
        server.start();
    }

    /** "127.0.0.1:PORT". */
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

    /** Sends a handler's result (not a Raw). */
    protected abstract void sendResult(HttpExchange ex, Object result) throws IOException;

    /** Sends the subclass's own error for a handler's exception; false if it is not one. */
    protected abstract boolean sendError(HttpExchange ex, Exception e) throws IOException;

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
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(contentType, body, params);
            } else if (body.length > 0 && (contentType == null || contentType.startsWith("application/x-www-form-urlencoded"))) {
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
            } catch (Exception e) {
                if (sendError(ex, e)) return;
                throw e;
            }
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                send(ex, raw.status, raw.contentType, raw.body);
                return;
            }
            sendResult(ex, result);
        } catch (Throwable t) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t));
        }
    }

    protected static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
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
