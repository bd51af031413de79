/*
 * Connects the mediation layer to Unity Ads. initialize registers a new forwarder as the SDK
 * listener, starts the SDK and reports success right away without waiting for an SDK callback.
 * loadAd reports loaded only when the placement is already ready; otherwise the forwarder's
 * onUnityAdsReady delivers the load event later. showVideo writes the guid as the player's server
 * id before showing. The pause, resume and destroy hooks do nothing.
 */
package com.fendabex.adiscope.adapter.unityads;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.PlayerMetaData;

public class UnityAdsAdapter implements MediationRewardedVideoAdAdapter {

    private boolean initialized;
    private Activity activity;
    private UnityAdsMediationEventForwarder forwarder;
    private String guidForUserId;
    /**
     * Empty array returned by getRequiredPermissions; the same instance is returned on every call.
     */
    private final String[] dangerousPermissions = new String[0];

    private static final String APP_ID = "app_id";
    private static final String PLACEMENT_ID = "placement_id";
    private static final String DELIMITER = ";";

    @Override
    public void initialize(final Activity activity, String guid, final MediationRewardedVideoAdListener listener,
                           Bundle serverParameters) {
        this.activity = activity;
        // A forwarder from an earlier initialize stops hearing the SDK.
        if (forwarder != null) {
            // Removing the old forwarder stops duplicate events after a repeated initialize.
            UnityAds.removeListener(forwarder);
        }
        forwarder = new UnityAdsMediationEventForwarder(activity, listener, this);

        final String appId = serverParameters.getString(APP_ID);

        // Returns before any listener is added or the SDK is started, and leaves initialized
        // unchanged.
        if (TextUtils.isEmpty(appId)) {
            forwarder.onInitializationFailed(this, AdiscopeError.SERVER_SETTING_ERROR);
            return;
        }

        UnityAds.addListener(forwarder);
        UnityAds.initialize(activity, appId);

        // Set as soon as UnityAds.initialize returns, so success is reported before the SDK is
        // actually ready.
        initialized = true;
        forwarder.onInitializationSucceeded(this);

    }

    @Override
    public void loadAd(Bundle serverParameters) {
        final String placementId = serverParameters.getString(PLACEMENT_ID);
        if (!TextUtils.isEmpty(placementId) ) {
            // When the placement is not ready, nothing is reported here.
            if (UnityAds.isReady(placementId)) {
                forwarder.onAdLoaded(this);
            }

        }else {
            forwarder.onAdFailedToLoad(this, AdiscopeError.SERVER_SETTING_ERROR, "UnityAds serverParameters placementId Empty");
        }
    }

    @Override
    public void showVideo(String unitId, Bundle serverParameters) {

        // Set before the checks so that even the failures below carry this unit id.
        forwarder.setUnitId(unitId);


        final String placementId = serverParameters.getString(PLACEMENT_ID);
        if(TextUtils.isEmpty(placementId)){
            forwarder.onAdFailedToShow(this, AdiscopeError.SERVER_SETTING_ERROR, "placementId invalid");
            return;
        }
        if (UnityAds.isReady(placementId)) {
            PlayerMetaData playerMetaData = new PlayerMetaData(activity);
            // Uses the guid from setGuidForUserId, which stays null if that method was never
            // called.
            playerMetaData.setServerId(guidForUserId);
            playerMetaData.commit();
            UnityAds.show(activity, placementId);
        }else{
            forwarder.onAdFailedToShow(this, AdiscopeError.MEDIATION_ERROR, "not isReady");
        }

    }



    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public String getName() {
        return "unityads";
    }

    @Override
    public String getVersionName() {
        return "3.5.0.3";
    }

    @Override
    public String[] getRequiredPermissions() {
        return dangerousPermissions;
    }

    @Override
    public boolean isLoaded(String unitId, Bundle serverParameters) {
        final String placementId = serverParameters.getString(PLACEMENT_ID);
        if (!TextUtils.isEmpty(placementId) ) {
            // Readiness is asked of the SDK each time, with nothing cached in the adapter.
            return UnityAds.isReady(placementId);
        }
        return false;
    }

    @Override
    public void setGuidForUserId(String guidForUserId) {
        this.guidForUserId = guidForUserId;
    }

    @Override
    public void onDestroy() {
        //Unityads not exists
    }

    @Override
    public void onPause() {
        //Unityads not exists
    }

    @Override
    public void onResume() {
        //Unityads not exists
    }
}
