// Stand-in for the Mintegral SDK (not the real library): MTGRewardVideoHandler, the rewarded video
// of one unit. load() loads an ad for any unit id (campaign, then video); show() plays it once:
// ad shown, video complete, ad closed as rewarded (reward "", amount 1). Callbacks come on the
// main thread, each in its own message.
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MTGRewardVideoHandler {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final String unitId;
    private RewardVideoListener listener;
    private boolean loading;
    private boolean ready;

    public MTGRewardVideoHandler(Context context, String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (loading) {
            return;
        }
        loading = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoadSuccess(unitId, placementId);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        ready = true;
                        if (listener != null) {
                            listener.onVideoLoadSuccess(unitId, placementId);
                        }
                    }
                });
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(String rewardId, String userId) {
        if (!ready) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onShowFail("no ad ready to show");
                    }
                }
            });
            return;
        }
        ready = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onAdShow();
                // the video plays to its end, then the user closes the ad
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        listener.onVideoComplete(unitId, placementId);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onAdClose(true, "", 1f);
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
