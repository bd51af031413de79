// Stand-in for the AppLovin SDK (not the real library), under the SDK's public names: the
// incentivized (rewarded) interstitial of one zone. Preloads an ad for any zone id;
// a show plays it once: playback began, reward verified (currency "", amount "1"), playback ended
// fully watched, each in its own main-thread message.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinIncentivizedInterstitial {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String zoneId;
    private final AppLovinSdk sdk;
    private String userIdentifier;
    private AppLovinAd preloadedAd;
    private boolean preloading;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    /** Creates the incentivized interstitial for a zone */
    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
    }

    /** Whether an ad is preloaded and ready to display */
    public boolean isAdReadyToDisplay() {
        return preloadedAd != null;
    }

    /** Preloads an ad; the listener hears adReceived on the main thread */
    public void preload(final AppLovinAdLoadListener loadListener) {
        if (preloading) {
            return;
        }
        preloading = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                preloading = false;
                preloadedAd = new AppLovinAd(zoneId);
                if (loadListener != null) {
                    loadListener.adReceived(preloadedAd);
                }
            }
        });
    }

    /** The user id sent with reward verification */
    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    /** Shows the preloaded ad; does nothing when none is ready */
    public void show(Context context, final AppLovinAdRewardListener rewardListener, final AppLovinAdVideoPlaybackListener playbackListener) {
        final AppLovinAd ad = preloadedAd;
        if (ad == null) {
            return;
        }
        preloadedAd = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                playbackListener.videoPlaybackBegan(ad);
                // the video plays to its end; the reward is verified for the user before it ends
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> reward = new HashMap<>();
                        reward.put("currency", "");
                        reward.put("amount", "1");
                        rewardListener.userRewardVerified(ad, reward);
                        playbackListener.videoPlaybackEnded(ad, 100d, true);
                    }
                });
            }
        });
    }
}
