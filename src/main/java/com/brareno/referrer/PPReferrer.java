package com.brareno.referrer;

import android.content.Context;
import android.text.TextUtils;

import com.brareno.analytics.api.PPAnalyticsApi;
import com.brareno.analytics.internal.PPAnalytics;
import com.brareno.app.PPApp;
import com.brareno.app.request.PPRequestApp;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Reports the app's install to the platform once per install (with the store's install referrer
 * when PPReceiver got one), keyed by the advertising id. The server's answer says whether this
 * device is new to the app ("newbie"); it goes to the newbie listener, also when the listener is
 * set after the answer came.
 */
public class PPReferrer {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPReferrer.class);

    private static final String KEY_INSTALL_REFERRER = "pp_install_referrer";
    private static final String KEY_REFERRER_REGISTERED = "pp_referrer_registered";
    private static final String CATEGORY_INSTALL = "install";

    private static PPCallback<Map<String, Object>> newbieListener;
    private static Map<String, Object> pendingResult;
    private static boolean registering;

    /**
     * Sends the install report unless it was already accepted for this install. Nothing is sent
     * without an advertising id; a failed report is tried again on the next start.
     */
    public static synchronized void registerReferrer(final Context context) {
        if (registering || PPDataCacheManager.getBoolean(KEY_REFERRER_REGISTERED, false)) {
            return;
        }
        registering = true;

        PPAnalytics.requestAdid(context, new PPCallback<String>() {
            @Override
            public void onSuccess(String adid) {
                if (TextUtils.isEmpty(adid)) {
                    logger.w("registerReferrer : no advertising id");
                    endRegistering();
                    return;
                }
                PPRequestApp<Map<String, Object>> request = new PPRequestApp<>(HttpScheme.HTTPS, HttpMethod.POST,
                        PPAnalyticsApi.URL_LOG_TRACKING_EVENT, new TypeToken<JsonResult<Map<String, Object>>>() {
                });
                request.addParam("app_id", PPApp.getAppId());
                request.addParam("tracking_id", adid);
                request.addParam("category", CATEGORY_INSTALL);
                request.addParam("action", PPDataCacheManager.getString(KEY_INSTALL_REFERRER, ""));
                PPNetwork.requestCallback(request, new PPCallback<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        PPDataCacheManager.putBoolean(KEY_REFERRER_REGISTERED, true);
                        endRegistering();
                        deliver(result);
                    }

                    @Override
                    public void onFail(PPException e) {
                        logger.w("registerReferrer failed : %s", e.getErrorMsg());
                        endRegistering();
                    }
                });
            }

            @Override
            public void onFail(PPException e) {
                endRegistering();
            }
        });
    }

    private static synchronized void endRegistering() {
        registering = false;
    }

    private static void deliver(Map<String, Object> result) {
        PPCallback<Map<String, Object>> listener;
        synchronized (PPReferrer.class) {
            listener = newbieListener;
            if (listener == null) {
                pendingResult = result;
                return;
            }
        }
        listener.onSuccess(result);
    }

    /**
     * Gets the server's answer to the install report, e.g. {"newbie": true, "referrer": "..."}.
     */
    public static void setOnNewbieListener(PPCallback<Map<String, Object>> listener) {
        Map<String, Object> result;
        synchronized (PPReferrer.class) {
            newbieListener = listener;
            result = pendingResult;
            if (listener == null || result == null) {
                return;
            }
            pendingResult = null;
        }
        listener.onSuccess(result);
    }

    /**
     * Keeps the store's install referrer for the install report (PPReceiver).
     */
    public static void setInstallReferrer(String referrer) {
        if (!TextUtils.isEmpty(referrer)) {
            PPDataCacheManager.putString(KEY_INSTALL_REFERRER, referrer);
        }
    }
}
