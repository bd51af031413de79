package com.fendabex.adiscope.mediation.interstitial;

import android.app.Activity;
import android.os.Bundle;

/**
 * What an interstitial network adapter offers the core.
 */
public interface MediationInterstitialAdAdapter {

    void initializeInterstitial(Activity activity, MediationInterstitialAdListener listener, Bundle serverParameters);

    // Read right after initializeInterstitial
    boolean isInitializedInterstitial();

    void loadInterstitial(String unitId, Bundle parameters);

    boolean isLoadedInterstitial(String unitId, Bundle parameters);

    void showInterstitial(String unitId, Bundle parameters);

    // The server's network key, e.g. "admob"
    String getName();
}
