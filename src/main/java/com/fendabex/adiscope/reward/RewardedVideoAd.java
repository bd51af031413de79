package com.fendabex.adiscope.reward;

/**
 * Rewarded video ads: load a unit (or all units), check it is ready, show it.
 */
public interface RewardedVideoAd {

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAll();

    void load(String unitId);

    boolean isLoaded(String unitId);

    // false while another show is running
    boolean show();
}
