/*
 * Adapts Audience Network rewarded video ads to the mediation adapter interface and keeps one
 * RewardedVideoAd per placement id in a map. initialize splits the server's semicolon-separated
 * list of ids, starts the SDK if needed and creates the ads. loadAd loads each requested placement
 * that is not ready, replacing invalidated ones, and arms the forwarder's countdown so that a
 * single loaded event follows all loads. showVideo checks that the one placement is cached, loaded
 * and still valid before showing it. The shared forwarder receives every ad's callbacks, and
 * onDestroy destroys and forgets all cached ads.
 */
package com.fendabex.adiscope.adapter.fan;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.fendabex.adiscope.util.OpenLogger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

public class FanAdapter implements AudienceNetworkAds.InitListener, MediationRewardedVideoAdAdapter {
    private static final String PLACEMENT_IDS = "placement_ids";
    private static final String PLACEMENT_ID = "placement_id";
    private static final String DELIMITER = ";";

    private FanMediationEventForwarder forwarder;
    private boolean initialized;
    private Activity activity;
    /**
     * An empty array, so the adapter asks the host for no runtime permissions.
     */
    private final String[] dangerousPermissions = new String[0];
    private final Map<String, RewardedVideoAd> rewardedVideoAdMap = new HashMap<>();

    @Override
    public void initialize(Activity activity, String unitId, MediationRewardedVideoAdListener listener, Bundle serverParameters) {
        this.activity = activity;
        forwarder = new FanMediationEventForwarder(activity, listener, this);

        String placenmentIds = serverParameters.getString(PLACEMENT_IDS);
        if (!TextUtils.isEmpty(placenmentIds)) {
            // The -1 limit keeps empty entries, so "a;;b" yields three ids, including an empty
            // one.
            String[] placenmentIdList = placenmentIds.split(DELIMITER, -1);
            if (placenmentIdList.length == 0) {
                forwarder.onInitializationFailed(this, AdiscopeError.SERVER_SETTING_ERROR);
                return;
            }

            // Skipped when the SDK already reports itself initialized; the init result is only
            // logged by onInitialized and does not change the outcome reported below.
            if(!AudienceNetworkAds.isInitialized(activity)) {
                AudienceNetworkAds
                        .buildInitSettings(activity)
                        .withInitListener(this)
                        .initialize();
            }

            for (String currentPlacenmentId : placenmentIdList) {
                RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(activity,
                        currentPlacenmentId);
                rewardedVideoAd.buildLoadAdConfig().withAdListener(forwarder);
                rewardedVideoAdMap.put(currentPlacenmentId, rewardedVideoAd);
            }
            initialized = true;
            // Success is reported as soon as the ad objects exist, without waiting for the SDK's
            // init callback.
            forwarder.onInitializationSucceeded(this);
        } else {
            forwarder.onInitializationFailed(this, AdiscopeError.SERVER_SETTING_ERROR);
        }
    }

    @Override
    public void loadAd(Bundle serverParameters) {
        String placenmentIds = serverParameters.getString(PLACEMENT_IDS);
        String[] placenmentIdList = null;
        // A single placement_id is the fallback when no list is given; if that is also empty or
        // missing, the list stays null and the load fails below.
        if (TextUtils.isEmpty(placenmentIds)) {
            placenmentIds = serverParameters.getString(PLACEMENT_ID);
            if (!TextUtils.isEmpty(placenmentIds)) {
                placenmentIdList = new String[1];
                placenmentIdList[0] = placenmentIds;
            }
        } else {
            // Each placement is loaded once, and trailing empty entries are dropped, so "a;b;a;"
            // gives ["a", "b"].
            placenmentIdList = new LinkedHashSet<>(Arrays.asList(placenmentIds.split(DELIMITER))).toArray(new String[0]);

        }

        if (placenmentIdList != null && placenmentIdList.length != 0) {
            int loadCallCnt = 0;
            for (final String currentPlacenmentId : placenmentIdList) {
                // Placements not created in initialize are added here on demand, so loadAd also
                // accepts ids that were absent from the initial list.
                if (!rewardedVideoAdMap.containsKey(currentPlacenmentId)) {
                    RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(activity,
                            currentPlacenmentId);
                    rewardedVideoAd.buildLoadAdConfig().withAdListener(forwarder);
                    rewardedVideoAdMap.put(currentPlacenmentId, rewardedVideoAd);
                }

                RewardedVideoAd rewardedVideoAd = rewardedVideoAdMap.get(currentPlacenmentId);
                // A not-loaded ad is loaded in place and counted, a loaded but invalidated ad is
                // destroyed, replaced, loaded and counted, and a loaded valid ad adds nothing; for
                // example, with a ready and b not loaded, the count is 1.
                if (!rewardedVideoAd.isAdLoaded()) {
                    loadCallCnt++;
                    rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig().withAdListener(forwarder).build());
                } else {
                    if(rewardedVideoAd.isAdInvalidated()) {
                        rewardedVideoAd.destroy();

                        rewardedVideoAd = new RewardedVideoAd(activity,
                                currentPlacenmentId);
                        rewardedVideoAd.buildLoadAdConfig().withAdListener(forwarder);
                        rewardedVideoAdMap.put(currentPlacenmentId, rewardedVideoAd);
                        loadCallCnt++;
                        rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig().withAdListener(forwarder).build());
                    }
                }

            }
            // When every placement is already ready, loaded is reported at once; for example, ids
            // a and b both ready give a count of 0.
            if(loadCallCnt == 0)
                forwarder.onAdLoaded(this);
            else {
                // wait for one load callback per requested load
                forwarder.setLoadingCnt(loadCallCnt);
                // The forwarder reports loaded from SDK callbacks only while this flag is true,
                // after counting down loadingCnt.
                forwarder.setLoadCalled(true);
            }
        } else {
            forwarder.onAdFailedToLoad(this, AdiscopeError.SERVER_SETTING_ERROR, "Fan serverParameters placementId List Empty");
        }
    }

    @Override
    public void showVideo(String unitId, Bundle serverParameters) {
        // The show flag and unit id are set before any check, so a failure below and the later
        // open, reward and close events all carry this unit id.
        forwarder.showCalled();
        forwarder.setUnitId(unitId);

        // Showing uses only the single placement_id, unlike loadAd, which accepts the list.
        String placementId = serverParameters.getString(PLACEMENT_ID);
        if (!rewardedVideoAdMap.containsKey(placementId)) {
            OpenLogger.logw("fan.showVideo error. placementId invalid");
            forwarder.onAdFailedToShow(this, AdiscopeError.MEDIATION_ERROR, "placementId invalid");
            return;
        }

        RewardedVideoAd rewardedVideoAd = rewardedVideoAdMap.get(placementId);

        // Checks run in order (cached, loaded, not invalidated); each failure is logged, reported
        // as a show failure, and ends the call.
        if (!rewardedVideoAd.isAdLoaded()) {
            OpenLogger.logw("fan.showVideo error. fan placementId:" + placementId + " not isAdLoaded");
            forwarder.onAdFailedToShow(this, AdiscopeError.MEDIATION_ERROR, "fan placementId:" + placementId + " not isAdLoaded");
            return;
        }

        if(rewardedVideoAd.isAdInvalidated()) {
            OpenLogger.logw("fan.showVideo error. fan placementId:" + placementId + " isAdInvalidated");
            forwarder.onAdFailedToShow(this, AdiscopeError.MEDIATION_ERROR, "fan placementId:" + placementId + " isAdInvalidated");
            return;
        }

        rewardedVideoAd.show();
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public String[] getRequiredPermissions() {
        return dangerousPermissions;
    }

    public boolean isLoaded(String placementId, Bundle localExtras) {
        String key = localExtras.getString(PLACEMENT_ID);
        // Ready means cached, loaded and not invalidated, the same conditions showVideo checks
        // before showing.
        return rewardedVideoAdMap.containsKey(key) && rewardedVideoAdMap.get(key).isAdLoaded() && !rewardedVideoAdMap.get(key).isAdInvalidated();
    }
    @Override
    public void setGuidForUserId(String guid) {}

    /**
     * The SDK init result is only logged; it does not affect the initialized flag.
     */
    public void onInitialized(AudienceNetworkAds.InitResult initResult) {
        OpenLogger.logw("fan.AudienceNetworkAds.InitListener : " + initResult.getMessage());
    }

    public String getName() {return "fan";}

    public String getVersionName() {
        return "6.1.0.2";
    }

    public void onDestroy() {
        OpenLogger.logw("FanAdapter.onDestory");

        // Each cached ad is destroyed before the map is cleared, so a later loadAd creates new ad
        // objects.
        Iterator<Map.Entry<String, RewardedVideoAd>> iterator = this.rewardedVideoAdMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, RewardedVideoAd> entry = iterator.next();
            if (entry.getValue() != null) {
                entry.getValue().destroy();
            }
        }
        this.rewardedVideoAdMap.clear();
    }

    public void onPause() {

    }

    public void onResume() {

    }
}
