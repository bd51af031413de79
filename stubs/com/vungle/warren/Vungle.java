// Stand-in for the Vungle SDK (not the real library): init, load, play. After init succeeds it
// loads an ad for any placement id; playAd plays it once: ad start, then ad end as a successful
// view. Every callback comes on the main thread in its own message.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public class Vungle {

    private static final Set<String> loadedPlacements = new HashSet<>();
    private static boolean initialized;
    private static String appId;
    private static String incentivizedUserId;

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    public static void init(final String appId, Context context, final InitCallback callback) {
        main().post(new Runnable() {
            @Override
            public void run() {
                Vungle.appId = appId;
                initialized = true;
                callback.onSuccess();
            }
        });
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        main().post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    callback.onError(placementId, new VungleException(VungleException.VUNGLE_NOT_INTIALIZED));
                    return;
                }
                loadedPlacements.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return initialized && loadedPlacements.contains(placementId);
    }

    /** The user id (first field) is the one reward callbacks are attributed to */
    public static void setIncentivizedFields(String userId, String title, String body, String keepWatching, String close) {
        incentivizedUserId = userId;
    }

    public static void playAd(final String placementId, AdConfig settings, final PlayAdCallback callback) {
        if (!canPlayAd(placementId)) {
            main().post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(placementId, new VungleException(initialized ? VungleException.NO_SERVE : VungleException.VUNGLE_NOT_INTIALIZED));
                }
            });
            return;
        }
        // a loaded ad is played once
        loadedPlacements.remove(placementId);
        main().post(new Runnable() {
            @Override
            public void run() {
                callback.onAdStart(placementId);
                // the video plays to its end, then the user closes the ad
                main().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAdEnd(placementId, true, false);
                    }
                });
            }
        });
    }
}
