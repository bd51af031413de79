/*
 * Downloads a URL for Unity on an AsyncTask, answering from the platform HttpResponseCache when it
 * holds the response and ignoreCache is off, and from the network otherwise, then sends a
 * UnitySendMessage when the task ends. The cache is installed, looked up, flushed, closed and
 * deleted only through reflection, and open has to install it before any lookup can hit. Callers
 * keep the Task that queryData returns and read its Result through the getters once isBusy turns
 * false.
 */
package com.brareno.unity3d;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/*
 *  Cached HTTP downloads for Unity, backed by android.net.http.HttpResponseCache through reflection.
 */
public class CachedWWW {
    // Constants
    public static final String TAG = "CachedWWW";
    /**
     * Every cache operation loads this class by name; when that fails, open returns false,
     * getInstalledCache returns null and the other operations only print the exception.
     */
    public static final String HTTP_CACHE_NAME = "android.net.http.HttpResponseCache";
    public static final String CACHE_RESPONSE_NAME = "java.net.CacheResponse";
    public static final String CACHE_CONTROL = "Cache-Control";

    private static PPLogger logger= PPLoggerFactory.getLogger(CachedWWW.class);

    /**
     * Carries the status code and message of a failed HTTP response; readResponseBody throws it
     * and Result(HttpException) copies both fields.
     */
    public static class HttpException extends IOException {
        private static final long serialVersionUID = 1L;
        public int code;
        public String message;

        HttpException(IOException e, int status, String msg) {
            super(e);
            this.code = status;
            this.message = msg;
        }
    }

    /**
     * Outcome a Task exposes: data gives 200 OK, a generic exception 502 with its message, an
     * HttpException the server's code and message, and a bare string code 0 with no data, which
     * cancellation uses.
     */
    private static class Result {
        public byte[] data;
        public boolean cached;
        public int code;
        public String message;
        public Exception error;

        public Result(byte[] data, boolean cached) {
            this.data = data;
            this.cached = cached;
            this.code = 200;
            this.message = "OK";
        }

        public Result(Exception e) {
            this.error = e;
            this.code = 502;
            this.message = "Bad gateway - " + e.getMessage();
        }

        public Result(HttpException e) {
            this.error = e;
            this.code = e.code;
            this.message = e.message;
        }

        public Result(String errorMessage) {
            this.message = errorMessage;
        }
    }

    /**
     * mResult is written once on the UI thread when the task finishes; volatile makes that write
     * visible to getters called from other threads, and every getter returns a default (null,
     * false, 0 or empty string) while it is still null.
     */
    public static abstract class Task extends AsyncTask<Void, Void, Result> {

        protected volatile Result mResult;

        public boolean isBusy() {
            return mResult == null;
        }

        public byte[] getData() {
            return mResult != null ? mResult.data : null;
        }

        public boolean hasData() {
            return getData() != null;
        }

        public boolean isCached() {
            return mResult != null ? mResult.cached : false;
        }

        public int getStatusCode() {
            return mResult != null ? mResult.code : 0;
        }

        public String getMessage() {
            return mResult != null ? mResult.message : "";
        }
    }

    public abstract static class OnComplete {
        public abstract void onComplete(Result result);
    }

    /**
     * This open and every other synchronized static here lock on the class, so installing,
     * closing, flushing and deleting the cache never overlap with each other.
     */
    public synchronized static boolean open(Context context) {
        return open(context, 10 * 1024 * 1024 /* 10MB */);
    }

    @SuppressLint("NewApi")
    /**
     * Enable HTTP response caching on a device.
     */
    public synchronized static boolean open(Context context, long maxSize) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                System.setProperty("http.keepAlive", "false");
            }

            // The cache lives in a subdirectory named CachedWWW under the app cache directory;
            // install receives that directory and the byte limit.
            File cacheDir = new File(context.getApplicationContext().getCacheDir(), TAG);
            Class.forName(HTTP_CACHE_NAME).getMethod("install", File.class, long.class)
                    .invoke(null, new Object[]{cacheDir, maxSize});
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing cache class, is reported only as false.
            return false;
        }
        return true;
    }

    @SuppressLint("NewApi")
    /**
     * Uninstall the current response cache, if any.
     */
    public synchronized static void close() {
        try {
            Object cache = getInstalledCache();
            if (cache != null) {
                Class.forName(HTTP_CACHE_NAME).getMethod("close").invoke(cache);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Access the currently-installed response cache on the device.
     *
     * @return cache object or <b>null</b> if not installed.
     */
    private static Object getInstalledCache() {
        Object result = null;
        try {
            // getInstalled is static, hence the null receiver; the result is null when no cache is
            // installed or when the reflective call fails.
            result = Class.forName(HTTP_CACHE_NAME).getMethod("getInstalled").invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @SuppressLint("NewApi")
    /**
     * Persist dirty cached data to disk.
     */
    public synchronized static void flush() {
        try {
            Object cache = getInstalledCache();
            if (cache != null) {
                Class.forName(HTTP_CACHE_NAME).getMethod("flush").invoke(cache);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    /**
     * Delete all cached response.
     */
    public synchronized static void delete() {
        try {
            Object cache = getInstalledCache();
            if (cache != null) {
                Class.forName(HTTP_CACHE_NAME).getMethod("delete").invoke(cache);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Task queryData(final Activity activity, final String objectName, final String methodName, final String key, String url) {
        return queryData(activity, objectName, methodName, key, url, null, false);
    }

    public Task queryData(final Activity activity, final String objectName, final String methodName, final String key, String url, boolean ignoreCache) {
        return queryData(activity, objectName, methodName, key, url, null, ignoreCache);
    }

    /**
     * The Unity message carries only key, so the downloaded bytes and status have to be read from
     * the returned Task once it is no longer busy.
     */
    public Task queryData(final Activity activity, final String objectName, final String methodName, final String key, String url, Map<String, String> header, boolean ignoreCache) {
        final Task task = createTask(url, header, ignoreCache, new OnComplete() {
            @Override
            public void onComplete(Result result) {
                UnityPlayer.UnitySendMessage(objectName, methodName, key);
            }
        });

        // AsyncTask.execute has to be called on the main thread, so it is posted there; the Task
        // is returned before it has necessarily started.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        });

        return task;
    }

    private Task createTask(final String urlString, final Map<String, String> header, final boolean ignoreCache, final OnComplete onComplete) {
        return new Task() {
            @Override
            protected Result doInBackground(Void... params) {
                Result result = null;
                byte[] buff = null;
                try {
                    HttpURLConnection connection;
                    URL url = new URL(urlString);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setUseCaches(true);
                    // Caller headers are added first; the Cache-Control set right after replaces
                    // any Cache-Control the caller supplied.
                    if (header != null) {
                        for (Map.Entry<String, String> entry : header.entrySet()) {
                            connection.addRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }

                    // set force cache
                    connection.setRequestProperty(CACHE_CONTROL, "max-stale=2592000"); // 30 Days

                    boolean cached = false;

					/* get cached data when not ignore */
                    if (!ignoreCache) {
                        try {
                            // The cache is asked for a GET with the connection's current headers,
                            // including the max-stale value; a URI that cannot be converted is
                            // printed and treated as a miss.
                            buff = getCachedData(url.toURI(), "GET", connection.getRequestProperties());
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }

                    // A cache hit skips the network entirely and marks the Result as cached.
                    if (buff != null) {
                        cached = true;
                    } else {
					/* get data from server which get new data or ignore cached */
                        if (ignoreCache) {
                            // no-cache replaces max-stale only when the cache was skipped on
                            // purpose; a plain miss keeps max-stale.
                            connection.setRequestProperty(CACHE_CONTROL, "no-cache");
                        }
                        buff = readResponseBody(connection);
                    }

                    result = new Result(buff, cached);
                } catch (HttpException e) {
                    e.printStackTrace();
                    result = new Result(e);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = new Result(e);
                }

                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                // mResult is set before onComplete so that Unity, once messaged, sees isBusy false
                // and finds the data ready.
                mResult = result;
                onComplete.onComplete(mResult);
            }

            @Override
            protected void onCancelled(Result result) {
                // Cancellation still notifies Unity, with code 0, no data and message Cancelled.
                mResult = new Result("Cancelled");
                onComplete.onComplete(mResult);
            }

            @Override
            protected void onPreExecute() {
            }
        };
    }


    /**
     * 咨询HttpResponseCache以获取原始响应数据。
     *
     * @throws IOException
     */
    @SuppressLint("NewApi")
    private byte[] getCachedData(URI uri, String requestMethod, Map<String, List<String>> requestHeaders) throws IOException {
        Object cache = getInstalledCache();
        if (cache != null) {
            // Every failure inside this try, including an IOException while reading the body, is
            // printed and returns null, which the caller treats as a cache miss.
            try {
                // HttpResponseCache.get returns CacheResponse
                Object response = Class.forName(HTTP_CACHE_NAME)
                        .getMethod("get", URI.class, String.class, Map.class).invoke(cache, uri, requestMethod, requestHeaders);
                if (response != null) {
                    InputStream body = (InputStream) Class.forName(CACHE_RESPONSE_NAME).getMethod("getBody").invoke(response);
                    return streamToByteArray(body);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Read response body from connection. Throw HttpException when the failed connection reports a response code.
     */
    private static byte[] readResponseBody(HttpURLConnection connection) throws IOException {
        try {
            return streamToByteArray(connection.getInputStream());
        } catch (IOException e) {
            // getInputStream throws for an error status such as 404, so the status is fetched
            // afterwards: 404 becomes HttpException with code 404 and later a Result with code
            // 404, while status 0 rethrows the original and ends as 502. If getResponseCode itself
            // throws, that exception propagates instead.
            int status = connection.getResponseCode();
            String msg = connection.getResponseMessage();
            if (status != 0) {
                throw new HttpException(e, status, msg);
            } else {
                throw e;
            }
        }
    }

    private static byte[] streamToByteArray(InputStream stream) throws IOException {
        if (stream == null) {
            return null;
        }

        try {
            // Reads in 4096-byte chunks until read returns -1; a 10000-byte body could arrive as
            // 4096, 4096 and 1808 bytes.
            byte[] buff = new byte[4096];
            ByteArrayOutputStream byteBuff = new ByteArrayOutputStream();

            while (true) {
                int n = stream.read(buff);

                if (n == -1) {
                    break;
                }
                byteBuff.write(buff, 0, n);
            }

            return byteBuff.toByteArray();
        } finally {
            try {
                stream.close();
            } catch (IOException ignore) {
            }
        }
    }
}
