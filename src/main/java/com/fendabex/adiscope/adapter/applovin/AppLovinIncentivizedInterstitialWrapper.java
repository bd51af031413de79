/*
 * Wraps one AppLovin incentivized interstitial for a zone and turns its reward and playback
 * callbacks into forwarder events. The adapter creates it, calls preload with the forwarder, and
 * sets the user identifier and unit id before calling show. During a show, the reward listener
 * stores currency, amount and a verified flag. When playback ends, the playback listener reads
 * that flag to decide whether to forward a reward before the close. The wrapper also acts as the
 * reward source the forwarder queries for unit and amount.
 */
package com.fendabex.adiscope.adapter.applovin;

import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.fendabex.adiscope.util.Utils;

import java.util.Map;

public class AppLovinIncentivizedInterstitialWrapper implements AppLovinMediationEventForwarder.AppLovinRewardedListener {

    private String mUnitId;

    /**
     * Written only by userRewardVerified; show resets the verified flag but not these values, so
     * they keep the last verified reward until a new one arrives.
     */
    private String mRewardedUnit = "";
    private Long mRewardedAmount;
    private boolean isRewardVerified = false;

    private final AppLovinAdapter mAdapter;

    private final AppLovinIncentivizedInterstitial mAppLovinIncentivizedInterstitial;

    public AppLovinIncentivizedInterstitialWrapper(final String zoneId, final AppLovinAdapter adapter) {
        // Reads adapter.mContext, so the adapter must already be initialized when the wrapper is
        // built.
        mAppLovinIncentivizedInterstitial = AppLovinIncentivizedInterstitial.create(zoneId,
                AppLovinSdk.getInstance(adapter.mContext));
        mAdapter = adapter;
    }

    public boolean isAdReadyToDisplay() { return mAppLovinIncentivizedInterstitial.isAdReadyToDisplay(); }

    public void preload(final AppLovinMediationEventForwarder forwarder) {
        mAppLovinIncentivizedInterstitial.preload(forwarder);
    }

    /**
     * The first listener records reward verification. The second reports open, reward and close
     * based on playback. Each show starts unverified.
     */
    public void show(final Context context, final AppLovinMediationEventForwarder forwarder) {
        isRewardVerified = false;

        mAppLovinIncentivizedInterstitial.show(context, new AppLovinAdRewardListener() {
                    @Override
                    public void userRewardVerified(AppLovinAd ad, Map<String, String> map) {
                        final String type = map.get(AppLovinAdapter.APPLOVIN_CURRENCY);
                        // The SDK delivers the amount as a string in the map; Utils converts it to
                        // int, and it is then widened to long for getRewardAmount.
                        final int amount = Utils.convertStringToInt(map.get(AppLovinAdapter.APPLOVIN_AMOUNT));

                        mRewardedAmount = (long)amount;
                        mRewardedUnit = type;
                        isRewardVerified = true;
                    }

                    @Override
                    public void userOverQuota(AppLovinAd ad, Map<String, String> map) {

                    }

                    @Override
                    public void userRewardRejected(AppLovinAd ad, Map<String, String> map) {
                        // Clearing the flag keeps a rejected reward from being forwarded even if
                        // the video is watched to the end.
                        isRewardVerified = false;
                    }

                    @Override
                    public void validationRequestFailed(AppLovinAd ad, int errorCode) {

                    }

                    public void userDeclinedToViewAd(AppLovinAd ad) {

                    }
                },
                new AppLovinAdVideoPlaybackListener() {

                    @Override
                    public void videoPlaybackBegan(AppLovinAd ad) {
                        // mUnitId is whatever setUnitId stored before this show.
                        forwarder.onAdOpened(mUnitId, mAdapter);
                    }

                    @Override
                    public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {

                        // A reward needs both server verification and a fully watched video; for
                        // example, a verified reward with fullyWatched false yields only the close
                        // event.
                        if(isRewardVerified && fullyWatched) {
                            forwarder.onRewarded(mUnitId, mAdapter, AppLovinIncentivizedInterstitialWrapper.this);
                        }

                        // The close is forwarded on every playback end and always after any
                        // reward, so listeners see the reward first.
                        forwarder.onAdClosed(mUnitId, mAdapter);
                    }
                }
        );
    }

    public void setUserIdentifier(final String userIdentifier) {
        mAppLovinIncentivizedInterstitial.setUserIdentifier(userIdentifier);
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
