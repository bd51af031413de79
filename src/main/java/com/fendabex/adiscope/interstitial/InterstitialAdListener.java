/*
 * Callbacks for interstitial loading and showing; the load events carry no unit id, while open,
 * close and show-failure events name the unit.
 */
package com.fendabex.adiscope.interstitial;

import com.fendabex.adiscope.AdiscopeError;

/**
 * Interstitial events, delivered on the main thread.
 */
public interface InterstitialAdListener {

    void onInterstitialAdLoaded();

    void onInterstitialAdFailedToLoad(AdiscopeError error);

    void onInterstitialAdOpened(String unitId);

    void onInterstitialAdClosed(String unitId);

    void onInterstitialAdFailedToShow(String unitId, AdiscopeError error);
}
