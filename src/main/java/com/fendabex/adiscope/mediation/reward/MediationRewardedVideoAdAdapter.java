package com.fendabex.adiscope.mediation.reward;

import android.app.Activity;
import android.os.Bundle;

/**
 * What a rewarded-video network adapter offers the core. The core builds one per network by class
 * name, initializes it with the network's server parameters, then loads and shows through it.
 */
public interface MediationRewardedVideoAdAdapter {

    // userIdWithKey is CoreManager.getUserIdWithKey(); serverParameters also holds "unitId"
    void initialize(Activity activity, String userIdWithKey, MediationRewardedVideoAdListener listener, Bundle serverParameters);

    // Read right after initialize
    boolean isInitialized();

    void loadAd(Bundle parameters);

    boolean isLoaded(String unitId, Bundle parameters);

    void showVideo(String unitId, Bundle parameters);

    void setGuidForUserId(String guid);

    String[] getRequiredPermissions();

    // The server's network key, e.g. "admob"
    String getName();

    String getVersionName();

    void onPause();

    void onResume();

    void onDestroy();
}
