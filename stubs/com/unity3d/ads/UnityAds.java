// Stand-in for Unity Ads (not the real library): initialize, readiness, show. Unity Ads caches the
// placements listed in the game's configuration; this stand-in has no configuration, so a
// placement becomes known the first time the app asks about it (isReady or show) and is cached
// from then on: once the SDK is initialized it becomes ready and every listener hears
// onUnityAdsReady. show() plays it once: start, then finish as COMPLETED. Callbacks come on the
// main thread, each in its own message.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class UnityAds {

    public enum FinishState {
        COMPLETED
    }

    public enum UnityAdsError {
        SHOW_ERROR
    }

    private static final Set<IUnityAdsListener> listeners = new CopyOnWriteArraySet<>();
    /** Placements asked about and not ready yet: cached once the SDK is initialized */
    private static final Set<String> knownPlacements = new HashSet<>();
    private static final Set<String> readyPlacements = new HashSet<>();
    private static boolean initialized;
    private static String gameId;

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    public static void addListener(IUnityAdsListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static void removeListener(IUnityAdsListener listener) {
        listeners.remove(listener);
    }

    public static void initialize(Activity activity, final String gameId) {
        main().post(new Runnable() {
            @Override
            public void run() {
                UnityAds.gameId = gameId;
                initialized = true;
                for (String placementId : knownPlacements) {
                    cache(placementId);
                }
            }
        });
    }

    public static boolean isReady(String placementId) {
        if (readyPlacements.contains(placementId)) {
            return true;
        }
        if (knownPlacements.add(placementId) && initialized) {
            cache(placementId);
        }
        return false;
    }

    public static void show(Activity activity, final String placementId) {
        if (!isReady(placementId)) {
            main().post(new Runnable() {
                @Override
                public void run() {
                    for (IUnityAdsListener listener : listeners) {
                        listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready");
                    }
                }
            });
            return;
        }
        // a cached ad is played once; the placement is cached again when next asked about
        readyPlacements.remove(placementId);
        knownPlacements.remove(placementId);
        main().post(new Runnable() {
            @Override
            public void run() {
                for (IUnityAdsListener listener : listeners) {
                    listener.onUnityAdsStart(placementId);
                }
                // the video plays to its end, then closes
                main().post(new Runnable() {
                    @Override
                    public void run() {
                        for (IUnityAdsListener listener : listeners) {
                            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                        }
                    }
                });
            }
        });
    }

    private static void cache(final String placementId) {
        main().post(new Runnable() {
            @Override
            public void run() {
                if (!knownPlacements.contains(placementId)) {
                    return;
                }
                readyPlacements.add(placementId);
                for (IUnityAdsListener listener : listeners) {
                    listener.onUnityAdsReady(placementId);
                }
            }
        });
    }
}
