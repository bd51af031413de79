/*
 * Adapts the AppLovin incentivized interstitial SDK to the mediation rewarded-video adapter
 * interface. initialize must run first, because it stores the activity as the context and builds
 * the single event forwarder that every later load and show hands to the SDK. loadAd creates a
 * wrapper for each placement id from the server bundle the first time it sees that id and caches
 * it in a map, so loadAd, isLoaded and showVideo for the same id share one SDK object. A show
 * happens only when the cached wrapper already reports an ad ready; otherwise showVideo does
 * nothing and reports nothing.
 */
package com.fendabex.adiscope.adapter.applovin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;

import java.util.HashMap;

public class AppLovinAdapter implements MediationRewardedVideoAdAdapter {
    private static final String NETWORK_NAME = "applovin";

    static final String APPLOVIN_CURRENCY = "currency";
    static final String APPLOVIN_AMOUNT = "amount";

    private static final String PLACEMENT_ID = "placement_id";

    /**
     * Keyed by the bundle's placement_id value; entries are added by loadAd and never removed, not
     * even by onDestroy.
     */
    private final HashMap<String, AppLovinIncentivizedInterstitialWrapper>
            mAppLovinIncentivizedInterstitial = new HashMap<>();

    private String mGuidForUserId;
    private AppLovinMediationEventForwarder mForwarder;
    /**
     * Package-visible because the wrapper constructor reads it to get the SDK instance; it is null
     * until initialize runs, so no wrapper may be built before then.
     */
    Context mContext;

    @Override
    public void initialize(Activity activity, String apiKey, MediationRewardedVideoAdListener listener,
                           final Bundle serverParameters) {
        mContext = activity;
        mForwarder = new AppLovinMediationEventForwarder(activity, listener, this);
    }

    @Override
    public void loadAd(final Bundle serverParameters) {
            // Reuses the cached wrapper when there is one; an ad that is already ready is reported
            // as loaded at once instead of being preloaded again, otherwise the SDK answers
            // through the forwarder's adReceived or failedToReceiveAd.
            String placementId = serverParameters.getString(PLACEMENT_ID);
            AppLovinIncentivizedInterstitialWrapper appLovinIncentivizedInterstitialWrapper = mAppLovinIncentivizedInterstitial.get(placementId);

            if (null == appLovinIncentivizedInterstitialWrapper) {
                appLovinIncentivizedInterstitialWrapper = new AppLovinIncentivizedInterstitialWrapper(placementId, this);
                mAppLovinIncentivizedInterstitial.put(placementId, appLovinIncentivizedInterstitialWrapper);
            }

            if (!appLovinIncentivizedInterstitialWrapper.isAdReadyToDisplay()) {
                appLovinIncentivizedInterstitialWrapper.preload(mForwarder);
            } else {
                mForwarder.onAdLoaded();
            }
    }

    @Override
    public void showVideo(final String placementId, final Bundle serverParameters) {
        // The SDK object is looked up by the bundle's placement id, while the placementId argument
        // only becomes the unit id reported with open, reward and close events.
        String zoneId = serverParameters.getString(PLACEMENT_ID);
        final AppLovinIncentivizedInterstitialWrapper appLovinIncentivizedInterstitialWrapper =
                mAppLovinIncentivizedInterstitial.get(zoneId);

        if (null != appLovinIncentivizedInterstitialWrapper) {
            if (appLovinIncentivizedInterstitialWrapper.isAdReadyToDisplay()) {
                // User id and unit id are written just before each show, so the latest
                // setGuidForUserId value and this call's unit id apply to this playback.
                appLovinIncentivizedInterstitialWrapper.setUserIdentifier(mGuidForUserId);
                appLovinIncentivizedInterstitialWrapper.setUnitId(placementId);
                appLovinIncentivizedInterstitialWrapper.show(mContext, mForwarder);
            }
        }
    }

    @Override
    public String getName() {
        return NETWORK_NAME;
    }

    @Override
    public String getVersionName() {
        return "9.14.9.0";
    }

    @Override
    public boolean isInitialized() {
        // Reports true unconditionally; readiness is tracked per placement through isLoaded
        // instead.
        return true;
    }

    @Override
    public String[] getRequiredPermissions() {
        return new String[0];
    }

    @Override
    public boolean isLoaded(String placementId, Bundle serverParameters) {
        // Stays false when no wrapper exists for the id, that is, when loadAd was never called
        // with it.
        boolean isLoaded = false;

        String zoneId = serverParameters.getString(PLACEMENT_ID);
        AppLovinIncentivizedInterstitialWrapper appLovinIncentivizedInterstitialWrapper = mAppLovinIncentivizedInterstitial.get(zoneId);
        if (null != appLovinIncentivizedInterstitialWrapper) {
            isLoaded = appLovinIncentivizedInterstitialWrapper.isAdReadyToDisplay();
        }

        return isLoaded;
    }

    @Override
    public void setGuidForUserId(String guidForUserId) {
        this.mGuidForUserId = guidForUserId;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }
}
