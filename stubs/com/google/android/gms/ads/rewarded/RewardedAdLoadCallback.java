// Stand-in for the Google Mobile Ads SDK (not the real library): RewardedAdLoadCallback.
package com.google.android.gms.ads.rewarded;

/**
 * The result of RewardedAd.loadAd, called on the main thread.
 */
public abstract class RewardedAdLoadCallback {

    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
