/*
 * Implements the Unity Ads listener and relays SDK events to the mediation listener. Each relay
 * helper does nothing when the listener is null and otherwise posts the call to the activity's UI
 * thread. The unit id stored by setUnitId goes with open, reward, close and show-failure events. A
 * finished video sends a reward only when completed, then always sends a close.
 */
package com.fendabex.adiscope.adapter.unityads;

import android.app.Activity;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.util.OpenLogger;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityAdsMediationEventForwarder implements IUnityAdsListener {

    private MediationRewardedVideoAdListener listener;

    private Activity activity;
    private UnityAdsAdapter adapter;
    /**
     * Null until setUnitId runs, and that null is passed on with any event that fires before a
     * show.
     */
    private String unitId;

    public UnityAdsMediationEventForwarder(Activity activity, MediationRewardedVideoAdListener listener, UnityAdsAdapter adapter) {
        this.activity = activity;
        this.listener = listener;
        this.adapter = adapter;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    /**
     * Called by UnityAdsAdapter.initialize, so the initialization result also reaches the listener
     * on the UI thread.
     */
    public void onInitializationSucceeded(final MediationRewardedVideoAdAdapter adapter) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onInitializationSucceeded(adapter);
                }
            });
        }
    }

    public void onInitializationFailed(final MediationRewardedVideoAdAdapter adapter, final AdiscopeError error) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onInitializationFailed(adapter, error);
                }
            });
        }

    }

    public void onAdLoaded(final MediationRewardedVideoAdAdapter adapter) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    listener.onAdLoaded(adapter);
                }
            });
        }
    }

    public void onAdFailedToLoad(final MediationRewardedVideoAdAdapter adapter, final AdiscopeError error,
                                 final String desc) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(adapter, error, desc);
                }
            });
        }
    }

    public void onAdOpened(final MediationRewardedVideoAdAdapter adapter) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdOpened(unitId, adapter);
                }
            });
        }
    }

    /**
     * Posted on the UI thread, so the reward arrives before the close that is posted after it.
     */
    public void onRewarded(final MediationRewardedVideoAdAdapter adapter, final RewardItem rewardItem) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onRewarded(unitId, adapter, rewardItem);
                }
            });
        }
    }

    public void onAdClosed(final MediationRewardedVideoAdAdapter adapter) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdClosed(unitId, adapter);
                }
            });
        }
    }

    public void onAdFailedToShow(final MediationRewardedVideoAdAdapter adapter, final AdiscopeError error, final String desc) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToShow(unitId, adapter, error, desc);
                }
            });
        }
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        OpenLogger.logw("Unityads.onPlacementContentReady : " + placementId);
        // Goes through the helper's null check and UI-thread post. It fires for any ready
        // placement id, not only the requested one.
        onAdLoaded(adapter);
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        // Fires for any placement that starts, and reports the unit id from the last showVideo.
        onAdOpened(adapter);
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState state) {
        // Only COMPLETED earns a reward, with an empty type and an amount of 1; other finish
        // states only close the ad.
        if(state == UnityAds.FinishState.COMPLETED) {
            RewardItem rewardItem = new RewardItem() {
                @Override public String getType() {
                    return "";
                }

                @Override public long getAmount() {
                    return 1;
                }
            };
            onRewarded(adapter, rewardItem);
        }

        // Sent for every finish state, and after the reward when there is one, since both are
        // posted in order.
        onAdClosed(adapter);

    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        // SDK errors are only logged; no failure event reaches the mediation listener from here.
        OpenLogger.logw("Unityads.onUnityServicesError : " + error.name() + ", message : " + message);
    }

}
