// Stand-in for the AppLovin SDK (not the real library), under the obfuscated names the adapter
// calls: the incentivized (rewarded) interstitial of one zone. Preloads an ad for any zone id;
// a show plays it once: playback began, reward verified (currency "", amount "1"), playback ended
// fully watched, each in its own main-thread message.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.e.a_2;
import com.applovin.e.d;
import com.applovin.e.i;
import com.applovin.e.m;

import java.util.HashMap;
import java.util.Map;

public class e {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String zoneId;
    private final m sdk;
    private String userIdentifier;
    private a_2 preloadedAd;
    private boolean preloading;

    private e(String zoneId, m sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    /** Creates the incentivized interstitial for a zone */
    public static e a(String zoneId, m sdk) {
        return new e(zoneId, sdk);
    }

    /** Whether an ad is preloaded and ready to display */
    public boolean b() {
        return preloadedAd != null;
    }

    /** Preloads an ad; the listener hears adReceived on the main thread */
    public void a(final d loadListener) {
        if (preloading) {
            return;
        }
        preloading = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                preloading = false;
                preloadedAd = new a_2(zoneId);
                if (loadListener != null) {
                    loadListener.adReceived(preloadedAd);
                }
            }
        });
    }

    /** The user id sent with reward verification */
    public void a(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    /** Shows the preloaded ad; does nothing when none is ready */
    public void a(Context context, final com.applovin.e.e rewardListener, final i playbackListener) {
        final a_2 ad = preloadedAd;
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
