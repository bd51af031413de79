/*
 * Bridges AppLovin load callbacks and the wrapper's playback events to the mediation listener. The
 * adapter creates one instance in initialize and passes it as the load listener to every preload,
 * and the wrapper calls its package methods for open, reward and close. Only the reward path is
 * posted to the stored activity's UI thread; the other events call the listener on whichever
 * thread invokes them. The nested interface lets the reward item read unit and amount from the
 * wrapper.
 */
package com.fendabex.adiscope.adapter.applovin;

import android.app.Activity;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.fendabex.adiscope.reward.RewardItem;

public class AppLovinMediationEventForwarder implements AppLovinAdLoadListener {

    private Activity mActivity;
    private final MediationRewardedVideoAdListener mListener;
    private final AppLovinAdapter mAdapter;

    public AppLovinMediationEventForwarder(Activity activity, final MediationRewardedVideoAdListener listener, final AppLovinAdapter adapter) {
        mActivity = activity;
        mListener = listener;
        mAdapter = adapter;
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        onAdLoaded();
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        // The SDK's integer error code becomes the message text under a generic mediation error.
        mListener.onAdFailedToLoad(mAdapter, AdiscopeError.MEDIATION_ERROR, String.valueOf(errorCode));
    }

    void onAdClosed(String uniId, MediationRewardedVideoAdAdapter adapter) {
        mListener.onAdClosed(uniId, adapter);
    }

    void onAdLoaded() {
        mListener.onAdLoaded(mAdapter);
    }

    void onAdOpened(String uniId, MediationRewardedVideoAdAdapter adapter) {
        mListener.onAdOpened(uniId, adapter);
    }

    void onRewarded(final String uniId, final MediationRewardedVideoAdAdapter adapter, final AppLovinRewardedListener rewardedListener) {

        if (mListener != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The anonymous RewardItem calls the wrapper's getters each time it is read,
                    // not when it is created, so it reflects their values at that moment.
                    mListener.onRewarded(uniId, adapter, new RewardItem() {
                        @Override
                        public String getType() {
                            return rewardedListener.getRewardUnit();
                        }
                        @Override
                        public long getAmount() {
                            return rewardedListener.getRewardAmount();
                        }
                    });
                }
            });
        }
    }

    /**
     * Implemented by the wrapper to supply the verified currency and amount for the RewardItem.
     */
    interface AppLovinRewardedListener {
        String getRewardUnit();
        Long getRewardAmount();
    }
}
