// Stand-in for the Mintegral SDK (not the real library): RewardVideoListener.
package com.mintegral.msdk.out;

public interface RewardVideoListener {

    void onLoadSuccess(String unitId, String placementId);

    void onVideoLoadSuccess(String unitId, String placementId);

    void onVideoLoadFail(String errorMessage);

    void onAdShow();

    void onAdClose(boolean rewarded, String rewardName, float rewardAmount);

    void onShowFail(String errorMessage);

    void onVideoAdClicked(String unitId, String placementId);

    void onVideoComplete(String unitId, String placementId);

    void onEndcardShow(String unitId, String placementId);
}
