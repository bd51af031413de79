/*
 * Callbacks for rewarded video; onRewarded reports the granted reward apart from the close event,
 * and the load events carry no unit id.
 */
package com.fendabex.adiscope.reward;

import com.fendabex.adiscope.AdiscopeError;

/**
 * Rewarded video events, delivered on the main thread.
 */
public interface RewardedVideoAdListener {

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailedToLoad(AdiscopeError error);

    void onRewardedVideoAdOpened(String unitId);

    void onRewardedVideoAdClosed(String unitId);

    void onRewarded(String unitId, RewardItem rewardItem);

    void onRewardedVideoAdFailedToShow(String unitId, AdiscopeError error);
}
