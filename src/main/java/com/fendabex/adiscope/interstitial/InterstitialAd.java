package com.fendabex.adiscope.interstitial;

/**
 * Interstitial ads: load a unit, check it is ready, show it.
 */
public interface InterstitialAd {

    void setInterstitialAdListener(InterstitialAdListener listener);

    void load(String unitId);

    boolean isLoaded(String unitId);

    // false while another show is running
    boolean show();
}
