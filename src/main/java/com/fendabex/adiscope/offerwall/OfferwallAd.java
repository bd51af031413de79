package com.fendabex.adiscope.offerwall;

import android.app.Activity;

/**
 * The offerwall: show a unit's offerwall.
 */
public interface OfferwallAd {

    void setOfferwallAdListener(OfferwallAdListener listener);

    // false when it can't start now
    boolean show(Activity activity, String unitId);
}
