/*
 * Bridges the Vungle SDK into the framework's rewarded-video adapter contract. initialize reads
 * the app id from the server bundle and starts Vungle.init. loadAd splits the requested placements
 * and hands them to VungleLoadManager, which reports a single loaded or failed event once every
 * placement has answered. showVideo plays one placement and maps its end into reward and close
 * events. Requests that arrive while Vungle.init is still running are parked in
 * doLoadAfterInitialize and replayed from the init callback, and every result reaches the host
 * through VungleMediationEventForwarder.
 */
package com.fendabex.adiscope.adapter.vungle;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.util.OpenLogger;
import com.vungle.warren.Vungle;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;

public class VungleAdapter implements MediationRewardedVideoAdAdapter {
    private static final String DELIMITER = ";";
    private static final String APP_ID = "app_id";
    private static final String PLACEMENT_IDS = "placement_ids";
    private static final String PLACEMENT_ID = "placement_id";
    /**
     * Set once initialize has an app id; unlike vungleInitialized, it does not wait for the SDK
     * init callback.
     */
    private boolean initialized;

    private Activity activity;
    private VungleMediationEventForwarder forwarder;
    private VungleLoadManager vungleLoadManager;
    /**
     * User id passed to Vungle as the incentivized user field before each play; null until
     * setGuidForUserId is called.
     */
    private String guidForUserId;

    private String vungleAppId;
    /**
     * Together with vungleInitializing, this tracks the SDK init started by callVungleInitialize.
     * Both are false before any call or after an init error, vungleInitializing is true while the
     * callback is pending, and vungleInitialized is true after success.
     */
    private boolean vungleInitialized = false;
    private boolean vungleInitializing = false;
    /**
     * Holds the latest loadAd bundle received while init is pending. A second request in that
     * window replaces the first, and the slot is cleared once an init callback has handled it.
     */
    private Bundle doLoadAfterInitialize = null;

    private final String[] dangerousPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public VungleAdapter() {
    }

    @Override
    public void initialize(Activity activity, String adUnitId, MediationRewardedVideoAdListener listener, Bundle serverParameters) {
        this.activity = activity;
        forwarder = new VungleMediationEventForwarder(activity, listener);
        vungleLoadManager = new VungleLoadManager(this);

        // A missing app_id fails initialization and returns early, so initialized stays false and
        // no SDK init starts.
        String appId = serverParameters.getString(APP_ID);
        if (appId == null) {
            forwarder.onInitializationFailed(
                    this,
                    AdiscopeError.SERVER_SETTING_ERROR);
            return;
        }

        vungleAppId = appId;
        callVungleInitialize();

        // Success is reported as soon as Vungle.init has been started, without waiting for its
        // callback; SDK readiness is tracked separately, and loadAd queues or fails until it is
        // reached.
        this.initialized = true;
        forwarder.onInitializationSucceeded(this);
    }

    /**
     * Turns the separate per-placement callbacks of one batch into a single result. Each callback,
     * success or error, records its placement id, and when the number of distinct ids equals the
     * batch size, the manager checks canPlayAd on every placement.
     */
    private class VungleLoadManager {
        private final VungleAdapter vungleAdapter;
        private String[] orgPlacementIdList = new String[]{};
        /**
         * Distinct ids that have answered in the current batch. Because this is a set, a placement
         * answering twice counts once, which is why loadAd removes duplicate ids before starting a
         * batch.
         */
        private final HashSet<String> receivedPlacement = new HashSet<>();
        /**
         * Running log of each placement's outcome, attached to the failure message.
         */
        private String placementStateString;

        public VungleLoadManager(VungleAdapter vungleAdapter) {
            this.vungleAdapter = vungleAdapter;
        }

        public void loadPlacement(final String[] reqPlacementIdList) {
            // Resets the batch state before any load is issued, so counting starts from zero.
            receivedPlacement.clear();
            this.orgPlacementIdList = reqPlacementIdList;
            placementStateString = "";

            for (String currentPlacementId : reqPlacementIdList) {
                LoadAdCallback loadAdCallback = new LoadAdCallback() {
                    @Override
                    public void onAdLoad(String placementReferenceId) {
                        OpenLogger.logw("Vungle.LoadAdCallback onAdLoad : " + placementReferenceId);
                        placementStateString += "onAdLoad:" + placementReferenceId + ",";
                        receivedPlacement.add(placementReferenceId);
                        checkAndCallEvent();
                    }

                    @Override
                    public void onError(String placementReferenceId, VungleException e) {
                        OpenLogger.logw("Vungle.LoadAdCallback onError : " + e);
                        // An error counts as an answer just like a load, so one failed placement
                        // still lets the batch finish and report failure.
                        placementStateString += "onError:" + placementReferenceId + ":e:" + e.getLocalizedMessage() + ",";
                        receivedPlacement.add(placementReferenceId);
                        checkAndCallEvent();

                        try {
                            // When the SDK reports it is not initialized, the batch result is
                            // reported first and then a fresh init is started, unless one is
                            // already running. callVungleInitialize clears vungleInitialized, so
                            // later loadAd calls are parked until that init finishes.
                            if (e.getExceptionCode() == VungleException.VUNGLE_NOT_INTIALIZED) {
                                OpenLogger.loge("Vungle.LoadAdCallback VungleException.VUNGLE_NOT_INTIALIZED : " + e);
                                if (!vungleInitializing) callVungleInitialize();
                            }
                        } catch (ClassCastException ignore) {
                        }
                    }
                };

                Vungle.loadAd(currentPlacementId, loadAdCallback);
            }
        }

        private void checkAndCallEvent() {
            // Fires only once every distinct placement has answered. Example with "a;b": a loads
            // and b errors, so receivedPlacement becomes {a, b} and its size 2 equals the length
            // 2. canPlayAd(b) is false, so the failure text reads
            // VunglePlacementResult:onAdLoad:a,onError:b:e:<message>,.
            if (receivedPlacement.size() == orgPlacementIdList.length) {
                if (checkAllLoaded()) {
                    forwarder.onAdLoaded(vungleAdapter);
                } else {
                    forwarder.onAdFailedToLoad(
                            vungleAdapter,
                            AdiscopeError.MEDIATION_ERROR,
                            "VunglePlacementResult:" + placementStateString);
                }
            }
        }

        private boolean checkAllLoaded() {
            boolean allLoaded = true;
            for (String currentPlacementId : orgPlacementIdList) {
                // The non-short-circuit &= queries every placement; the result is true only if all
                // of them can play.
                allLoaded &= Vungle.canPlayAd(currentPlacementId);
            }
            return allLoaded;
        }
    }

    @Override
    public void loadAd(Bundle serverParameters) {
        if (vungleInitialized) {
            String placementIdStr = serverParameters.getString(PLACEMENT_IDS);

            // PLACEMENT_IDS wins over PLACEMENT_ID. Each placement is asked for once, and trailing
            // empty fields are dropped, so "a;b;a;" yields "a" and "b".
            String[] placemnetIdList = null;
            if (!TextUtils.isEmpty(placementIdStr)) {
                placemnetIdList = new LinkedHashSet<>(Arrays.asList(placementIdStr.split(DELIMITER))).toArray(new String[0]);
            } else {
                String placmentId = serverParameters.getString(PLACEMENT_ID);
                if (!TextUtils.isEmpty(placmentId)) {
                    placemnetIdList = new String[]{placmentId};
                }
            }

            // Also reached when both keys are missing or empty, or when the list splits to
            // nothing: ";" splits to an empty array. No batch starts in that case.
            if (placemnetIdList == null || placemnetIdList.length == 0) {
                forwarder.onAdFailedToLoad(
                        this,
                        AdiscopeError.SERVER_SETTING_ERROR,
                        "Vungle serverParameters placementId List Empty"
                );
                return;
            }

            vungleLoadManager.loadPlacement(placemnetIdList);
        } else {
            // While init is running, the request is parked. It is replayed from the init success
            // callback or failed from the error callback.
            if (vungleInitializing) {
                doLoadAfterInitialize = serverParameters;
            } else {
                // Neither initialized nor initializing means Vungle.init failed or never started,
                // so the load fails at once.
                OpenLogger.loge("Vungle.vungleInitialized is false");
                forwarder.onAdFailedToLoad(
                        this,
                        AdiscopeError.MEDIATION_ERROR,
                        "Vungle.vungleInitialized is false");
            }
        }
    }

    @Override
    public void showVideo(String adUnitId, Bundle serverParameters) {
        // Stored before any check, so every show event, including the early failures below,
        // carries this unit id.
        forwarder.setUnitId(adUnitId);

        String placementID = serverParameters.getString(PLACEMENT_ID);
        if (TextUtils.isEmpty(placementID)) {
            forwarder.onAdFailedToShow(this, AdiscopeError.SERVER_SETTING_ERROR, "placementId invalid");
            return;
        }

        // Only the single PLACEMENT_ID key is used here, and that placement must already be
        // cached.
        if (!Vungle.canPlayAd(placementID)) {
            forwarder.onAdFailedToShow(this, AdiscopeError.MEDIATION_ERROR, "not canPlayAd");
            return;
        }

        // Sets the user id for the incentivized ad before playing; the other fields are left null.
        Vungle.setIncentivizedFields(guidForUserId, null, null, null, null);
        Vungle.playAd(placementID, null, new PlayAdCallback() {

            @Override
            public void onAdStart(String placementReferenceId) {
                OpenLogger.logw("Vungle.PlayAdCallback onAdStart : " + placementReferenceId);
                forwarder.onAdOpened(VungleAdapter.this);
            }

            @Override
            public void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
                // The reward goes out only for a successful view, with an empty type and an amount
                // of 1. The close is forwarded afterwards in every case, so a skipped view yields
                // only a close.
                if (wasSuccessfulView) {
                    forwarder.onRewarded(VungleAdapter.this,
                            new RewardItem() {
                                @Override
                                public String getType() {
                                    return "";
                                }

                                @Override
                                public long getAmount() {
                                    return 1;
                                }
                            });
                }
                forwarder.onAdClosed(VungleAdapter.this);
            }

            @Override
            public void onError(String placementReferenceId, VungleException e) {
                OpenLogger.logw("Vungle.PlayAdCallback onError : " + e);
                // The error code and message are joined into the failure text along with the
                // placement id.
                String errMsg = "VungleException.errorCode" + e.getExceptionCode() +
                        "VungleException.errorMsg" + e.getLocalizedMessage();

                forwarder.onAdFailedToShow(
                        VungleAdapter.this,
                        AdiscopeError.MEDIATION_ERROR,
                        "playAd onError:placementReferenceId:" + placementReferenceId + "," + errMsg
                );
            }

            // not used
            @Override
            public void onAdEnd(String placementReferenceId) {
            }

            @Override
            public void onAdClick(String placementReferenceId) {
            }

            @Override
            public void onAdRewarded(String placementReferenceId) {
            }

            @Override
            public void onAdLeftApplication(String placementReferenceId) {
            }
        });
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public String[] getRequiredPermissions() {
        return dangerousPermissions;
    }


    @Override
    public boolean isLoaded(String adUnitId, Bundle serverParameters) {
        // Checks only the PLACEMENT_ID key; a bundle that carries just PLACEMENT_IDS reports
        // false.
        String placmentId = serverParameters.getString(PLACEMENT_ID);
        return !TextUtils.isEmpty(placmentId) && Vungle.canPlayAd(placmentId);
    }

    @Override
    public void setGuidForUserId(String guidStr) {
        guidForUserId = guidStr;
    }

    /**
     * Starts the SDK with the stored app id and the application context; it is entered from
     * initialize or from a not-initialized load error. Each call first resets the flags, so loadAd
     * parks requests until a callback arrives.
     */
    private void callVungleInitialize() {
        vungleInitialized = false;
        vungleInitializing = true;
        Vungle.init(vungleAppId, activity.getApplicationContext(), new InitCallback() {
            @Override
            public void onSuccess() {
                OpenLogger.logw("Vungle.init onSuccess");
                vungleInitialized = true;
                vungleInitializing = false;

                if (doLoadAfterInitialize != null) {
                    // Replays the parked request now that vungleInitialized is true, so loadAd
                    // takes its normal path; the slot is cleared afterwards.
                    loadAd(doLoadAfterInitialize);
                    doLoadAfterInitialize = null;
                }
            }

            @Override
            public void onError(VungleException e) {
                OpenLogger.loge("Vungle.init onError : " + e);
                vungleInitialized = false;
                vungleInitializing = false;

                // Only a parked request receives a failure; without one, the init error is just
                // logged.
                if (doLoadAfterInitialize != null) {
                    String errMsg = "Vungle.init onError VungleException.code:" + e.getExceptionCode() +
                            "-VungleException.msg" + e.getLocalizedMessage();
                    forwarder.onAdFailedToLoad(
                            VungleAdapter.this,
                            AdiscopeError.MEDIATION_ERROR,
                            errMsg);
                    doLoadAfterInitialize = null;
                }
            }

            @Override
            public void onAutoCacheAdAvailable(String placementReferenceId) {
            }
        });
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public String getName() {
        return "vungle";
    }

    @Override
    public String getVersionName() {
        return "6.8.0";
    }
}
