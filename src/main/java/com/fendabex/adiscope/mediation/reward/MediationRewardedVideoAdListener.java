/*
 * Each event passes the reporting adapter, so one listener can serve every network; initialization
 * and load events carry no unit id, whereas open, close, reward and show-failure events name the
 * unit. Failures carry an AdiscopeError, and load and show failures also carry a text description.
 */
package com.fendabex.adiscope.mediation.reward;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.reward.RewardItem;

/**
 * Events a rewarded-video adapter reports back to the core.
 */
public interface MediationRewardedVideoAdListener {

    void onInitializationSucceeded(MediationRewardedVideoAdAdapter adapter);

    void onInitializationFailed(MediationRewardedVideoAdAdapter adapter, AdiscopeError error);

    void onAdLoaded(MediationRewardedVideoAdAdapter adapter);

    void onAdFailedToLoad(MediationRewardedVideoAdAdapter adapter, AdiscopeError error, String description);

    void onAdOpened(String unitId, MediationRewardedVideoAdAdapter adapter);

    void onAdClosed(String unitId, MediationRewardedVideoAdAdapter adapter);

    void onRewarded(String unitId, MediationRewardedVideoAdAdapter adapter, RewardItem rewardItem);

    void onAdFailedToShow(String unitId, MediationRewardedVideoAdAdapter adapter, AdiscopeError error, String description);
}
