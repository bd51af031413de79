/*
 * Each event names both the unit and the reporting adapter, so one listener can serve several
 * networks' adapters; failure events add an AdiscopeError and a free-text description.
 */
package com.fendabex.adiscope.mediation.interstitial;

import com.fendabex.adiscope.AdiscopeError;

/**
 * Events an interstitial adapter reports back to the core.
 */
public interface MediationInterstitialAdListener {

    void onAdLoaded(String unitId, MediationInterstitialAdAdapter adapter);

    void onAdFailedToLoad(String unitId, MediationInterstitialAdAdapter adapter, AdiscopeError error, String description);

    void onAdOpened(String unitId, MediationInterstitialAdAdapter adapter);

    void onAdClosed(String unitId, MediationInterstitialAdAdapter adapter);

    void onAdFailedToShow(String unitId, MediationInterstitialAdAdapter adapter, AdiscopeError error, String description);
}
