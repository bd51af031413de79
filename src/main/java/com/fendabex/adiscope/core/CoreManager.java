/*
 * Holds the SDK-wide state in one lazily created singleton: the activity and media id from the
 * first initialize call, the user id, app key, callback tag, child flag and session token.
 * initialize does its setup once under a shared lock, starting the event tracker, the SDK context
 * and the session. The ad objects are also built once under that lock and then reused. Other SDK
 * classes read this state back, mainly through getEncodedFullUserId, which packs the user id, app
 * key, unit id and callback tag into one URL-encoded string that is sent with server requests.
 */
package com.fendabex.adiscope.core;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.context.SdkContextManager;
import com.fendabex.adiscope.core.event.EventTracker;
import com.fendabex.adiscope.core.interstitial.InterstitialAdImpl;
import com.fendabex.adiscope.core.log.Logger;
import com.fendabex.adiscope.core.network.SessionManager;
import com.fendabex.adiscope.core.offerwall.OfferwallAdImpl;
import com.fendabex.adiscope.core.rewardedvideo.RewardedVideoAdManager;
import com.fendabex.adiscope.interstitial.InterstitialAd;
import com.fendabex.adiscope.model.IUnitStatus;
import com.fendabex.adiscope.model.UnitStatus;
import com.fendabex.adiscope.offerwall.OfferwallAd;
import com.fendabex.adiscope.reward.RewardedVideoAd;
import com.fendabex.adiscope.util.Utils;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class CoreManager {

    private static CoreManager instance;
    /**
     * One lock guards singleton creation, initialize and the lazy ad getters; the plain setters
     * and getters run without it.
     */
    private static final Object lock = new Object();

    /**
     * Set only after every initialize step has returned, so a call that throws part way leaves it
     * false and a later call runs the setup again.
     */
    private boolean initialized;
    private OfferwallAdImpl offerwallAd;
    private RewardedVideoAdManager rewardedVideoAd;
    private InterstitialAdImpl interstitialAd;
    private OptionSetterImpl optionSetter;

    private Activity activity;
    /**
     * The empty defaults let the user id be Base64-encoded and the fields be joined before any
     * setter has run; after setUserId(null), getEncodedUserId throws NullPointerException.
     */
    private String mediaId = "";
    private String userId = "";
    private String advertisingId = "";
    private String udid = "";
    private String appKey = "";
    private String childYN = "";
    private String callbackTag = "";
    /**
     * Null until setSessionToken is called.
     */
    private String sessionToken;

    public static CoreManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new CoreManager();
            }
            return instance;
        }
    }

    /**
     * A key missing from the meta-data reaches initialize as a null mediaId or mediaSecret. An app
     * without meta-data, like NameNotFoundException, is logged and initialization is skipped.
     */
    public void initialize(Activity activity) {
        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);

            Bundle bundle = ai.metaData;
            if (bundle == null) {
                Logger.error("Failed to initialize: no meta-data");
                return;
            }
            String mediaId = bundle.getString("adiscope_media_id");
            String mediaSecret = bundle.getString("adiscope_media_secret");

            initialize(activity, mediaId, mediaSecret);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("Failed to initialize", e);
        }
    }

    public void initialize(Activity activity, String mediaId, String mediaSecret) {
        initialize(activity, mediaId, mediaSecret, "");
    }

    public void initialize(Activity activity, String mediaId, String mediaSecret, String callbackTag) {
        Logger.debug("input.initialize mediaId:" + mediaId + ", callbackTag:" + callbackTag);
        synchronized (lock) {
            // Later calls return here with no effect, even if they pass other ids, another tag or
            // another activity.
            if (initialized) {
                return;
            }

            // The activity is kept as passed and returned by getActivity, while the tracker and
            // the context manager get only its application context.
            this.activity = activity;
            this.mediaId = mediaId;
            this.callbackTag = callbackTag;

            EventTracker.getInstance().initialize(activity.getApplicationContext());
            SdkContextManager.getInstance().initialize(activity.getApplicationContext());

            Logger.info("sdk version: " + Utils.getSdkVersion());

            SessionManager.getInstance().init(activity, mediaId, mediaSecret);
            this.initialized = true;
        }
    }

    /**
     * The Activity argument counts only on the first call; later calls get the object that was
     * built with it.
     */
    public OfferwallAd getOfferwallAd(Activity activity) {
        synchronized (lock) {
            if (offerwallAd == null) {
                offerwallAd = new OfferwallAdImpl(activity);
            }
            return offerwallAd;
        }
    }

    public RewardedVideoAd getRewardedVideoAd(Activity activity) {
        synchronized (lock) {
            if (rewardedVideoAd == null) {
                rewardedVideoAd = new RewardedVideoAdManager(activity);
            }
            return rewardedVideoAd;
        }
    }

    public InterstitialAd getInterstitialAd(Activity activity) {
        synchronized (lock) {
            if (interstitialAd == null) {
                interstitialAd = new InterstitialAdImpl(activity);
            }
            return interstitialAd;
        }

    }

    /**
     * The Activity argument is not used.
     */
    public OptionSetterImpl getOptionSetter(Activity activity) {
        synchronized (lock) {
            if(optionSetter == null) {
                optionSetter = new OptionSetterImpl();
            }
            return optionSetter;
        }
    }

    public boolean setUserId(String userId) {
        Logger.debug("input.setUserId userId:" + userId);
        this.userId = userId;
        return true;
    }

    /**
     * Base64 of the string's default-charset bytes, with no '=' padding and no line breaks: "user"
     * becomes "dXNlcg".
     */
    public String getEncodedUserId() {
        return Base64.encodeToString(this.userId.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public String getUserIdWithKey() {
        // Encoded the same way as getEncodedUserId; appKey stays "" until setAppKey runs, so user
        // "user" gives "dXNlcg|" until then.
        String encodedUserId = Base64.encodeToString(userId.getBytes(), Base64.NO_PADDING |Base64.NO_WRAP);
        return encodedUserId + "|" + this.appKey;
    }

    /**
     * Joins the encoded user id, app key and unit id with "|", and adds the callback tag only when
     * it is non-empty: user "user", key "k1" and unit "U1" give "dXNlcg|k1|U1", or
     * "dXNlcg|k1|U1|t" with tag "t".
     */
    private String buildFullUserId(String unitId) {
        StringBuffer fullUserId = new StringBuffer(getEncodedUserId());
        fullUserId.append("|");
        fullUserId.append(appKey);
        fullUserId.append("|");
        fullUserId.append(unitId);
        if (!TextUtils.isEmpty(callbackTag)) {
            fullUserId.append("|");
            fullUserId.append(callbackTag);
        }

        return fullUserId.toString();
    }

    // URL-encoded form of the full user id; falls back to the raw form if encoding fails
    public String getEncodedFullUserId(String unitId) {
        String fullUserId = "";
        try {
            // URL encoding turns each "|" into "%7C" and Base64's "+" and "/" into "%2B" and
            // "%2F", so "dXNlcg|k1|U1" is sent as "dXNlcg%7Ck1%7CU1".
            fullUserId = URLEncoder.encode(buildFullUserId(unitId),"UTF-8");
        } catch( UnsupportedEncodingException ue) {
            Logger.warn("getEncodedFullUserId error : " + ue);
            fullUserId = buildFullUserId(unitId);
        }

        return fullUserId;
    }


    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean hasActivity() {
        return (activity != null);
    }

    public String getMediaId() {
        return this.mediaId;
    }

    public void requestUnitStatus( final String unitId, final IUnitStatus listener) {
        Logger.debug("input.getUnitStatus : " + unitId);
        // The request is built now and run by SessionManager once it is ready. The listener gets
        // (null, body) on a successful response, (INVALID_REQUEST, null) on any other response and
        // (NETWORK_ERROR, null) when the call fails.
        Executor<UnitStatus> requestUnitStatus = SessionManager.getApi().getUnitStatus(unitId);
        SessionManager.getInstance().executeWhenReady(requestUnitStatus, new Callback<UnitStatus>() {
            @Override
            public void onResponse(Executor<UnitStatus> call, Response<UnitStatus> response) {
                if(response.isSuccessful()) {
                    UnitStatus unitStatus = response.body();
                    Logger.debug("output.getUnitStatus : " + unitId + ", unitStatus : " + unitStatus);
                    listener.onResult(null, unitStatus);
                } else {
                    Logger.warn("getUnitStatus onResponse fail : " + response.errorBody());
                    Logger.debug("output.getUnitStatus : " + unitId + ", " + AdiscopeError.INVALID_REQUEST);
                    listener.onResult(AdiscopeError.INVALID_REQUEST,null);
                }
            }

            @Override
            public void onFailure(Executor<UnitStatus> call, Throwable t) {
                Logger.warn("getUnitStatus onFailure : " + t);
                Logger.debug("output.getUnitStatus : " + unitId + ", " + AdiscopeError.NETWORK_ERROR);
                listener.onResult(AdiscopeError.NETWORK_ERROR,null);
            }
        });


    }

    public void setUseCloudFrontProxy(boolean isUseProxy) {
        Logger.debug("input.setUseCloudFrontProxy : " + isUseProxy);
        // Only forwards the flag; SessionManager decides how it is used.
        SessionManager.getInstance().setUseCdn(isUseProxy);
    }

    /**
     * Read by the interstitial load and passed to each adapter as child_yn; it is "" until
     * setChildYN runs.
     */
    public String getChildYN() {
        return this.childYN;
    }

    /**
     * Non-empty values are stored upper-cased. Null and "" are stored as given, so getChildYN
     * can return null.
     */
    public void setChildYN(String childYN) {
        if(!TextUtils.isEmpty(childYN)) {
            // Locale.ROOT keeps the mapping the same whatever the device locale, so "y" always
            // becomes "Y".
            childYN = childYN.toUpperCase(Locale.ROOT);
        }
        this.childYN = childYN;
    }

}
