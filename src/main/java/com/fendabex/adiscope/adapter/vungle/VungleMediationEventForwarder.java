/*
 * Relays adapter events to the host's MediationRewardedVideoAdListener, each posted through the
 * activity's runOnUiThread, and does nothing when the listener is null. Initialization and load
 * events pass only the adapter. The show-time events (opened, rewarded, closed, failed to show)
 * also pass the unit id stored by setUnitId, which the adapter sets at the start of each show.
 */
package com.fendabex.adiscope.adapter.vungle;

import android.app.Activity;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.fendabex.adiscope.reward.RewardItem;

public class VungleMediationEventForwarder {
    private Activity activity;
    private MediationRewardedVideoAdListener listener;
    /**
     * Read inside each posted Runnable, so the value used is the one current when the Runnable
     * runs; null until setUnitId is first called.
     */
    private String unitId;

    public VungleMediationEventForwarder(Activity activity, MediationRewardedVideoAdListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    /**
     * Each forwarding method captures its arguments as finals for the Runnable and checks the
     * listener on the calling thread before posting.
     */
    public void onInitializationSucceeded(final MediationRewardedVideoAdAdapter adAdapter) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onInitializationSucceeded(adAdapter);
                }
            });
        }
    }

    public void onInitializationFailed(final MediationRewardedVideoAdAdapter adAdapter, final AdiscopeError errorCode) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onInitializationFailed(adAdapter, errorCode);
                }
            });
        }
    }

    public void onAdLoaded(final MediationRewardedVideoAdAdapter adAdapter) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdLoaded(adAdapter);
                }
            });
        }
    }

    public void onAdFailedToLoad(final MediationRewardedVideoAdAdapter adAdapter, final AdiscopeError errorCode, final String logDesc) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(adAdapter, errorCode, logDesc);
                }
            });
        }
    }

    /**
     * From here on, events include unitId, matching the listener's show-phase signatures.
     */
    public void onAdOpened(final MediationRewardedVideoAdAdapter adAdapter) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdOpened(unitId, adAdapter);
                }
            });
        }
    }

    public void onRewarded(final MediationRewardedVideoAdAdapter adAdapter, final RewardItem rewardItem) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onRewarded(unitId, adAdapter, rewardItem);
                }
            });
        }
    }

    public void onAdClosed(final MediationRewardedVideoAdAdapter adAdapter) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdClosed(unitId, adAdapter);
                }
            });
        }
    }


    public void onAdFailedToShow(final MediationRewardedVideoAdAdapter adAdapter, final AdiscopeError errorCode, final String logDesc) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToShow(unitId, adAdapter, errorCode, logDesc);
                }
            });
        }
    }



}
