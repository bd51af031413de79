// Stand-in for the Google Mobile Ads SDK (not the real library): RewardedAdCallback.
package com.google.android.gms.ads.rewarded;

/**
 * Events of one RewardedAd.show, called on the main thread.
 */
public abstract class RewardedAdCallback {

    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
