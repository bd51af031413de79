/*
 * Keeps a single session for all server calls: it builds the NRest client and the SessionApi
 * implementation, runs a background session init that signs the device and app identity and stores
 * a Bearer token, and holds requests back until that init is done. init must run first, because it
 * stores the Activity and keys that later re-inits need. The connection interceptor reads
 * sessionToken each time a request is sent, so any request sent after a successful init is
 * authorized. Queued requests run when the init task's onPostExecute calls runPendingCallbacks,
 * whether or not a token was obtained.
 */
package com.fendabex.adiscope.core.network;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fendabex.adiscope.core.CoreManager;
import com.fendabex.adiscope.core.common.DeviceId;
import com.fendabex.adiscope.core.common.Environment;
import com.fendabex.adiscope.core.common.GoogleAdId;
import com.fendabex.adiscope.core.log.Logger;
import com.fendabex.adiscope.core.common.Signature;
import com.fendabex.adiscope.core.event.EventTracker;
import com.fendabex.adiscope.core.model.SessionInit;
import com.fendabex.adiscope.core.model.UserAgent;
import com.fendabex.adiscope.exception.AdiscopeException;
import com.fendabex.adiscope.util.Utils;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.ConnectionInterceptor;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.NRest;
import com.fendabex.adiscope.util.nrest.Response;
import com.fendabex.adiscope.util.nrest.ResponseBodyConverter;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SessionManager {

    // Requests queued while the session is being initialized
    private final ArrayList<Runnable> pendingCallbacks = new ArrayList<Runnable>();

    /**
     * The single HTTP client; its base URL and default headers change after construction, through
     * setUseCdn and the init task.
     */
    private final NRest httpClient;

    private final SessionApi sessionApi;

    /**
     * appKey, appSecret and activity are kept so that retryInit and executeWhenReady can start a
     * new init task without the caller.
     */
    private String appKey;
    private String appSecret;
    /**
     * Holds "Bearer " plus the session key after a successful init, and is null before that. Only
     * a successful init sets it.
     */
    private String sessionToken;
    /**
     * The most recently started init task. Its status decides whether executeWhenReady queues a
     * request.
     */
    private SessionInitTask initTask;
    private Activity activity;

    private static SessionManager instance;

    /**
     * The first call creates the instance, and later calls return it; getApi goes through here as
     * well.
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }

        return instance;
    }

    public static SessionApi getApi() {
        return getInstance().sessionApi;
    }

    /**
     * The base URL is chosen in order: dev or production by mode, then the adiscope.server.url
     * system property, which wins over both.
     */
    public SessionManager() {

        this.httpClient = new NRest();
        this.httpClient.setShowDebugLog(true);

        if( Environment.isDevMode() ) {
            this.httpClient.setBaseUrl("https://dev.server.example");
        } else {
            this.httpClient.setBaseUrl("https://api.server.example");
        }
        // Points the SDK at another server (e.g. a local stand-in), when set
        if (System.getProperty("adiscope.server.url") != null)
            this.httpClient.setBaseUrl(System.getProperty("adiscope.server.url"));

        this.httpClient.addDefaultHeader("Content-Type", "application/x-www-form-urlencoded");

        // Every response body is parsed by Gson into the class the endpoint method declares.
        this.httpClient.setBodyConverter(new ResponseBodyConverter() {
            @Override
            public Object convert(Class clazz, String body) {
                return Utils.getGson().fromJson(body, clazz);
            }
        });

        this.httpClient.setConnectionInterceptor(new ConnectionInterceptor() {
            @Override
            public void intercept(HttpURLConnection conn) {
                if (!TextUtils.isEmpty(sessionToken)) {
                    conn.setRequestProperty("Authorization", sessionToken);
                }

                // The user-agent header is the JSON form of the UserAgent built from CoreManager's
                // Activity. It is skipped when no Activity is set.
                if (CoreManager.getInstance().getActivity() != null) {
                    UserAgent userAgent = Utils.getUserAgent(CoreManager.getInstance().getActivity());
                    conn.setRequestProperty("user-agent", Utils.getGson().toJson(userAgent));
                }
            }
        });

        // This runs last, so the returned implementation uses the client as configured above.
        this.sessionApi = this.httpClient.create(SessionApi.class);
    }

    public String getBaseUrl() {
        return this.httpClient.getBaseUrl();
    }

    /**
     * Each call starts a new task and replaces initTask, so executeWhenReady tracks only the
     * latest attempt.
     */
    public void init(Activity context, String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.activity = context;
        this.initTask = new SessionInitTask(context, appKey, appSecret);
        this.initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns false, and starts nothing, when init has not stored an Activity or either key is
     * empty.
     */
    public boolean retryInit() {
        if (this.activity == null || TextUtils.isEmpty(this.appKey) || TextUtils.isEmpty(this.appSecret))
            return false;

        this.initTask = new SessionInitTask(this.activity, this.appKey, this.appSecret);
        this.initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    // Runs the request now, or after the session init has finished
    public void executeWhenReady(final Executor executor, final Callback callback) {
        // Three cases. If an init is still running, the request is queued. If no token exists, the
        // request is queued and a new init is started. If a token exists, the request runs now.
        if( this.initTask != null && this.initTask.getStatus() != AsyncTask.Status.FINISHED ) {
            this.pendingCallbacks.add(new Runnable() {
                @Override
                public void run() {
                    // GoogleAdId is checked when the queued request runs, not when it was queued,
                    // so the result reflects the state after init.
                    if( GoogleAdId.isAvailable() ) {
                        executor.executeAsync(callback);
                    } else {
                        callback.onFailure(executor, new AdiscopeException() );
                    }
                }
            });
        } else if (TextUtils.isEmpty(sessionToken)) {
            // Init has finished but left no token, through a failed signature, a failed response
            // or an exception, or has not been called yet. The request is queued and a new init is
            // started (before the first init, that init runs it). The request runs after that
            // attempt even if it fails too.
            this.pendingCallbacks.add(new Runnable() {
                @Override
                public void run() {
                    if( GoogleAdId.isAvailable() ) {
                        executor.executeAsync(callback);
                    } else {
                        callback.onFailure(executor, new AdiscopeException() );
                    }
                }
            });

            // When activity is null, init has never run, so no task is started here. The request
            // waits in the queue until init starts a task and its onPostExecute drains the queue.
            if (this.activity != null) {
                this.initTask = new SessionInitTask(this.activity, this.appKey, this.appSecret);
                this.initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            if( GoogleAdId.isAvailable() ) {
                executor.executeAsync(callback);
            } else {
                callback.onFailure(executor, new AdiscopeException() );
            }
        }
    }

    /**
     * Runs one init attempt off the main thread. It then drains pendingCallbacks in onPostExecute,
     * which AsyncTask runs on the main thread.
     */
    private class SessionInitTask extends AsyncTask<Void, Void, Void> {

        private final Context context;
        private final String appKey;
        private final String appSecret;

        private SessionInitTask(Context context, String appKey, String appSecret) {
            this.context = context;
            this.appKey = appKey;
            this.appSecret = appSecret;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            return this.initSession(params);
        }

        protected Void initSession(Void... params) {
            String udid = DeviceId.getUdid(this.context);
            String validatePackage = this.context.getPackageName();
            // The custom package name is sent only when enabled and non-empty; otherwise the app's
            // own package name is sent.
            String packageName = Environment.useCustomPackageName() ? Environment.getCustomPackageName(this.context) : "";
            if( packageName.isEmpty()){
                packageName = validatePackage;
            }
            String adid = GoogleAdId.getAdId(this.context);
            if( TextUtils.isEmpty(adid))
                Logger.debug("google adid is empty");

            // These default headers apply to every request from now on, including the initSession
            // call below.
            httpClient.addDefaultHeader("udid", udid);
            httpClient.addDefaultHeader("adid", adid);
            
            CoreManager.getInstance().setUdid(udid);
            CoreManager.getInstance().setAdvertisingId(adid);
            
            // The timestamp is a 14-digit local time in the default time zone, in ASCII digits
            // whatever the locale. The signed string joins appKey, udid, adid and the timestamp
            // with colons: "k", "u" and "a" become "k:u:a:" followed by the 14 digits. The same
            // four values go out as request fields.
            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            String timestamp = sdfNow.format(new Date());
            String rawSignature = String.format("%s:%s:%s:%s", this.appKey, udid, adid, timestamp);
            // If signing throws, signature stays empty and the request is skipped, leaving
            // sessionToken unchanged.
            String signature = "";

            try {
                signature = Signature.sign(this.appSecret, rawSignature);
            } catch (Throwable e) {
                Logger.error("generating signature failed: ", e);
            }

            if (!TextUtils.isEmpty(signature)) {

                Executor initSession = SessionManager.getApi().initSession(this.appKey, udid, adid, timestamp, signature, packageName);
                try {
                    // execute runs synchronously on this background thread, so the token is stored
                    // before onPostExecute runs the queue.
                    Response<SessionInit> sessionInitResponse = initSession.execute();
                    if (sessionInitResponse.isSuccessful()) {
                        sessionToken = "Bearer " + sessionInitResponse.body().getSessionKey();
                        EventTracker.getInstance().sendEvent("successInit", null);
                    } else {
                        Logger.debug("sessionInit is failed: " + sessionInitResponse.errorBody());
                    }
                } catch (Exception e) {
                    Logger.error("sessionInit onFailure: ", e);
                }

            }

            // The task returns nothing, so onPostExecute drains the queue after success and
            // failure alike.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            runPendingCallbacks(aVoid);
        }

        /**
         * Each queued Runnable runs once, in the order it was added, and then the list is emptied.
         */
        protected void runPendingCallbacks(Void aVoid) {
            for (Runnable runnable : pendingCallbacks) {
                runnable.run();
            }

            pendingCallbacks.clear();
        }
    }

    public String getSessionToken() {
        return this.sessionToken;
    }

    /**
     * In dev mode the URL is left unchanged. Otherwise this replaces any URL set earlier,
     * including one from the system property.
     */
    public void setUseCdn(boolean cdn) {
        if (!Environment.isDevMode()) {
            if (cdn)
                this.httpClient.setBaseUrl("https://cdn.server.example");
            else
                this.httpClient.setBaseUrl("https://api.server.example");
        }
    }
}
