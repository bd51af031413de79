package com.fendabex.adiscope.adapter.applovin;

import android.content.Context;

import com.applovin.adview.e;
import com.applovin.e.a_2;
import com.applovin.e.i;
import com.applovin.e.m;
import com.fendabex.adiscope.util.Utils;

import java.util.Map;

/**
 * Wraps one placement. It stores the reward from the last verified reward, which the forwarder
 * reads when it reports the reward.
 */
public class AppLovinIncentivizedInterstitialWrapper implements AppLovinMediationEventForwarder.AppLovinRewardedListener {

    private String mUnitId;

    /**
     * Starts as "", so the reward type reads empty until a reward is verified.
     */
    private String mRewardedUnit = "";
    /**
     * Stays null until a reward is verified.
     */
    private Long mRewardedAmount;
    private boolean isRewardVerified = false;

    private final AppLovinAdapter mAdapter;

    private final e mAppLovinIncentivizedInterstitial;

    public AppLovinIncentivizedInterstitialWrapper(final String zoneId, final AppLovinAdapter adapter) {
        // Reads adapter.mContext, so the adapter must already be initialized.
        mAppLovinIncentivizedInterstitial = e.a(zoneId,
                m.a(adapter.mContext));
        mAdapter = adapter;
    }

    public boolean isAdReadyToDisplay() { return mAppLovinIncentivizedInterstitial.b(); }

    public void preload(final AppLovinMediationEventForwarder forwarder) {
        mAppLovinIncentivizedInterstitial.a(forwarder);
    }

    /**
     * The first listener records reward verification. The second reports open, reward and close
     * based on playback. Each show starts unverified.
     */
    public void show(final Context context, final AppLovinMediationEventForwarder forwarder) {
        isRewardVerified = false;

        mAppLovinIncentivizedInterstitial.a(context, new com.applovin.e.e() {
                    @Override
                    public void userRewardVerified(a_2 ad, Map<String, String> map) {
                        final String type = map.get(AppLovinAdapter.APPLOVIN_CURRENCY);
                        // The amount string is converted with Utils. For example, "10" becomes the
                        // int 10 and is stored as the Long 10.
                        final int amount = Utils.convertStringToInt(map.get(AppLovinAdapter.APPLOVIN_AMOUNT));

                        mRewardedAmount = (long)amount;
                        mRewardedUnit = type;
                        isRewardVerified = true;
                    }

                    @Override
                    public void userOverQuota(a_2 ad, Map<String, String> map) {

                    }

                    @Override
                    public void userRewardRejected(a_2 ad, Map<String, String> map) {
                        // Clearing the flag means the end of playback reports no reward.
                        isRewardVerified = false;
                    }

                    @Override
                    public void validationRequestFailed(a_2 ad, int errorCode) {

                    }

                    public void userDeclinedToViewAd(a_2 ad) {

                    }
                },
                new i() {

                    @Override
                    public void videoPlaybackBegan(a_2 ad) {
                        forwarder.onAdOpened(mUnitId, mAdapter);
                    }

                    @Override
                    public void videoPlaybackEnded(a_2 ad, double percentViewed, boolean fullyWatched) {

                        // A reward is sent only when verification succeeded and the video was
                        // fully watched. Close is reported in every case, and always after the
                        // reward.
                        if(isRewardVerified && fullyWatched) {
                            forwarder.onRewarded(mUnitId, mAdapter, AppLovinIncentivizedInterstitialWrapper.this);
                        }

                        forwarder.onAdClosed(mUnitId, mAdapter);
                    }
                }
        );
    }

    public void setUserIdentifier(final String userIdentifier) {
        mAppLovinIncentivizedInterstitial.a(userIdentifier);
    }

    @Override
    public String getRewardUnit() {
        return mRewardedUnit;
    }

    @Override
    public Long getRewardAmount() {
        return mRewardedAmount;
    }

    public void setUnitId(String mUnitId) {
        this.mUnitId = mUnitId;
    }
}
