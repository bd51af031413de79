/*
 * Each method called on an interface built by create returns a fresh Call holding the Method and
 * its arguments; execute reads the annotations only then, so a method without @Get or @Post fails
 * only when sent. execute builds the URL and body, opens an HttpURLConnection, applies the default
 * headers and the interceptor, and returns a Response for any HTTP status. executeAsync runs
 * execute on a shared thread pool and posts the outcome to the main thread. The configuration
 * fields are shared by all calls of one NRest and may be changed from any thread.
 */
package com.fendabex.adiscope.util.nrest;

import android.os.Handler;
import android.os.Looper;

import com.fendabex.adiscope.core.log.Logger;
import com.fendabex.adiscope.core.rest.annotation.Body;
import com.fendabex.adiscope.core.rest.annotation.FormField;
import com.fendabex.adiscope.core.rest.annotation.Get;
import com.fendabex.adiscope.core.rest.annotation.Path;
import com.fendabex.adiscope.core.rest.annotation.Post;
import com.fendabex.adiscope.core.rest.annotation.Query;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small REST client over HttpURLConnection. create() turns an interface whose methods carry
 * @Get/@Post and whose parameters carry @Path/@Query/@FormField/@Body into calls returning
 * Executor&lt;T&gt;. Values go into the URL and form as given: callers pass them URL-encoded
 * where needed (CoreManager.getEncodedFullUserId). The base URL and default headers are read when
 * a call is sent, so later changes apply to calls made earlier.
 */
public class NRest {

    /**
     * Used for both the connect and the read timeout, so one call can wait for up to twice this
     * before failing.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Static, so all NRest instances share one pool; each async call takes an idle thread or
     * creates a new one.
     */
    private static final ExecutorService background = Executors.newCachedThreadPool();

    /**
     * Insertion order is kept so headers are set in the order they were added; it is guarded by
     * locking on itself because addDefaultHeader and execute may run on different threads.
     */
    private final Map<String, String> defaultHeaders = new LinkedHashMap<>();
    /**
     * Bound to the main looper, so every callback runs on the main thread whichever thread started
     * the call.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile String baseUrl = "";
    private volatile boolean showDebugLog;
    private volatile ResponseBodyConverter bodyConverter;
    private volatile ConnectionInterceptor connectionInterceptor;

    public void setShowDebugLog(boolean showDebugLog) {
        this.showDebugLog = showDebugLog;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    // Sets or replaces a header sent with every call
    public void addDefaultHeader(String name, String value) {
        synchronized (defaultHeaders) {
            defaultHeaders.put(name, value);
        }
    }

    public void setBodyConverter(ResponseBodyConverter bodyConverter) {
        this.bodyConverter = bodyConverter;
    }

    public void setConnectionInterceptor(ConnectionInterceptor connectionInterceptor) {
        this.connectionInterceptor = connectionInterceptor;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> api) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Methods declared by Object, such as toString or hashCode, run on the handler
                // object itself, so they never build a Call.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                // args is null for a method without parameters; the empty array keeps the
                // parameter loop in execute indexing safely.
                return new Call<>(method, args != null ? args : new Object[0]);
            }
        });
    }

    private final class Call<T> implements Executor<T> {
        private final Method method;
        private final Object[] args;

        Call(Method method, Object[] args) {
            this.method = method;
            this.args = args;
        }

        @Override
        public Response<T> execute() throws IOException {
            String httpMethod;
            String path;
            // @Get is checked first, so a method carrying both annotations is sent as a GET.
            if (method.isAnnotationPresent(Get.class)) {
                httpMethod = "GET";
                path = method.getAnnotation(Get.class).value();
            } else if (method.isAnnotationPresent(Post.class)) {
                httpMethod = "POST";
                path = method.getAnnotation(Post.class).value();
            } else {
                throw new IOException("no @Get or @Post on " + method.getName());
            }

            StringBuilder query = new StringBuilder();
            StringBuilder form = new StringBuilder();
            String body = null;
            Annotation[][] annotations = method.getParameterAnnotations();
            for (int i = 0; i < annotations.length; i++) {
                // A null argument becomes the text "null", e.g. a null @Path value for
                // "/unit/{unitId}" gives "/unit/null".
                String value = String.valueOf(args[i]);
                for (Annotation a : annotations[i]) {
                    if (a instanceof Path) {
                        // Replaces every occurrence of the placeholder; a placeholder with no
                        // matching @Path parameter stays in the URL as written.
                        path = path.replace("{" + ((Path) a).value() + "}", value);
                    } else if (a instanceof Query) {
                        append(query, ((Query) a).value(), value);
                    } else if (a instanceof FormField) {
                        // A @FormField goes into the query string of a GET and into the form body
                        // of a POST.
                        append("GET".equals(httpMethod) ? query : form, ((FormField) a).value(), value);
                    } else if (a instanceof Body) {
                        // Serialized with its own Gson; a null argument becomes the JSON text
                        // "null".
                        body = new Gson().toJson(args[i]);
                    }
                }
            }
            // When a @Body is present, any form fields are not sent.
            if (body == null && form.length() > 0) {
                body = form.toString();
            }

            // No separator is added between baseUrl and path, so one of them must supply the
            // slash; e.g. path "/s" with query "a=1&b=2" gives baseUrl + "/s?a=1&b=2".
            String url = baseUrl + path + (query.length() > 0 ? "?" + query : "");
            if (showDebugLog) {
                Logger.debug("nrest " + httpMethod + " " + url);
            }

            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setRequestMethod(httpMethod);
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                // Copied under the same lock as addDefaultHeader; a header whose value is null is
                // skipped.
                synchronized (defaultHeaders) {
                    for (Map.Entry<String, String> header : defaultHeaders.entrySet()) {
                        if (header.getValue() != null) {
                            conn.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                }
                // Runs after the default headers so it can override them, and before the body is
                // written, since request properties cannot change once the output stream is open.
                if (connectionInterceptor != null) {
                    connectionInterceptor.intercept(conn);
                }
                if (body != null) {
                    conn.setDoOutput(true);
                    // Closing the stream before getResponseCode completes the request body.
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }

                int code = conn.getResponseCode();
                // Any 2xx counts as success: a 204 with no body gives empty text, and convert then
                // returns null.
                boolean ok = code >= 200 && code < 300;
                // getErrorStream can return null when the error reply has no body; read then
                // returns "".
                String text = read(ok ? conn.getInputStream() : conn.getErrorStream());
                if (showDebugLog) {
                    Logger.debug("nrest " + code + " " + url + " " + text);
                }
                if (!ok) {
                    // A non-2xx reply is returned, not thrown, with no converted body and the raw
                    // text as the third argument.
                    return new Response<>(code, null, text);
                }
                return new Response<>(code, convert(text), null);
            } finally {
                // Runs on every path, including exceptions from writing, reading or converting.
                conn.disconnect();
            }
        }

        // Void has no body; String is the text itself; other types go through the converter
        @SuppressWarnings("unchecked")
        private T convert(String text) {
            Class<?> type = resultType();
            // Empty text gives null for any result type, so the converter never sees an empty
            // string.
            if (type == Void.class || text.isEmpty()) {
                return null;
            }
            if (type == String.class) {
                return (T) text;
            }
            // Requires setBodyConverter to have been called; with no converter this throws
            // NullPointerException, which executeAsync hands to onFailure.
            return (T) bodyConverter.convert(type, text);
        }

        /**
         * Takes the first type argument of the return type: Executor<UnitStatus> gives UnitStatus,
         * Executor<List<X>> gives List, and a raw Executor or a wildcard gives Object.
         */
        private Class<?> resultType() {
            Type returnType = method.getGenericReturnType();
            if (returnType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) returnType).getActualTypeArguments()[0];
                if (arg instanceof ParameterizedType) {
                    arg = ((ParameterizedType) arg).getRawType();
                }
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
            }
            return Object.class;
        }

        @Override
        public void executeAsync(final Callback<T> callback) {
            background.execute(new Runnable() {
                @Override
                public void run() {
                    // Catching Throwable means an IOException or a runtime error from the
                    // converter goes to onFailure rather than ending the pool thread silently.
                    try {
                        final Response<T> response = execute();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Call.this passes this Call as the call argument, so the callback
                                // can tell which request answered.
                                callback.onResponse(Call.this, response);
                            }
                        });
                    } catch (final Throwable t) {
                        if (showDebugLog) {
                            Logger.debug("nrest failed " + method.getName() + ": " + t);
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(Call.this, t);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Values are joined without encoding: appending b=2 to "a=1" gives "a=1&b=2".
     */
    private static void append(StringBuilder into, String name, String value) {
        if (into.length() > 0) {
            into.append('&');
        }
        into.append(name).append('=').append(value);
    }

    /**
     * Decodes the bytes as UTF-8 whatever charset the reply declares, and closes the stream in
     * every case.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
