// Stand-in for the Google Mobile Ads SDK (not the real library): RewardedAd. Loads an ad for any
// unit id; a show plays it once: opened, reward earned (the unit's default reward: type "",
// amount 1), closed, each in its own main-thread message.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {

    /** AdRequest.ERROR_CODE_INTERNAL_ERROR; also given when showing an ad that is not loaded */
    private static final int ERROR_CODE_INTERNAL_ERROR = 0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private boolean loaded;
    private boolean shown;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // an ad object is used once: a shown one is not filled again
                if (shown) {
                    callback.onRewardedAdFailedToLoad(ERROR_CODE_INTERNAL_ERROR);
                    return;
                }
                loaded = true;
                callback.onRewardedAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!loaded) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRewardedAdFailedToShow(ERROR_CODE_INTERNAL_ERROR);
                }
            });
            return;
        }
        loaded = false;
        shown = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdOpened();
                // the video plays to its end, then the user closes the ad
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUserEarnedReward(new RewardItem() {
                            @Override
                            public String getType() {
                                return "";
                            }

                            @Override
                            public int getAmount() {
                                return 1;
                            }
                        });
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onRewardedAdClosed();
                            }
                        });
                    }
                });
            }
        });
    }
}
