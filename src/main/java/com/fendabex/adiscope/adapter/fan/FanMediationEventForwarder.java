/*
 * Receives callbacks from every Audience Network rewarded ad of one adapter and relays them to the
 * mediation listener. Each relay is posted to the activity's UI thread and skipped when the
 * listener is null. The adapter drives its state: loadAd sets loadingCnt and loadCalled so that
 * only the last of several loads reports loaded, and showVideo sets showCalled and unitId before
 * showing. showCalled limits the opened event to one report per show and makes an SDK error during
 * a show also count as a show failure. unitId is attached to open, reward, close and show-failure
 * events.
 */
package com.fendabex.adiscope.adapter.fan;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAdListener;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.util.OpenLogger;

public class FanMediationEventForwarder implements RewardedVideoAdListener {

    private Activity activity;
    private MediationRewardedVideoAdListener listener;
    private FanAdapter adapter;
    private String unitId;
    /**
     * Set by showVideo and cleared by the first impression or error, so at most one open or one
     * show failure is reported per show.
     */
    private boolean showCalled;
    private boolean loadCalled;
    /**
     * Number of loads still awaited from the current loadAd; each loaded callback lowers it.
     */
    private int loadingCnt;

    public FanMediationEventForwarder(Activity activity, MediationRewardedVideoAdListener listener, FanAdapter adapter) {
        this.activity = activity;
        this.listener = listener;
        this.adapter = adapter;
    }

    public void showCalled() {
        showCalled = true;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setLoadCalled(boolean loadCalled) {
        this.loadCalled = loadCalled;
    }

    public void setLoadingCnt(int loadingCnt) {
        this.loadingCnt = loadingCnt;
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        OpenLogger.logw("fan.RewardedVideoAdListener.error. errorCode : "
                + (adError != null ? adError.getErrorCode() :"null")
                + ", errorMessage : "
                + (adError != null ? adError.getErrorMessage() :"null"));

        // NO_FILL is compared by identity with the SDK constant, and the two branches differ only
        // in their log text.
        if(adError == AdError.NO_FILL) {
            OpenLogger.logw("fan.RewardedVideoAdListener.load error - no fill");
        } else {
            OpenLogger.logw("fan.RewardedVideoAdListener.load error - etc");
        }

        String errorMsg = "code :" + (adError != null ? adError.getErrorCode() + "- msg : " + adError.getErrorMessage() : "error null");
        // Every SDK error is reported as a load failure; if a show is pending it is also reported
        // as a show failure, so an error after showVideo yields both events.
        this.onAdFailedToLoad(adapter, AdiscopeError.MEDIATION_ERROR, errorMsg);

        if(showCalled) {
            OpenLogger.logw("fan.RewardedVideoAdListener.show error");
            this.onAdFailedToShow(adapter, AdiscopeError.MEDIATION_ERROR, errorMsg);
            showCalled = false;
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        OpenLogger.logw("fan.RewardedVideoAdListener.onAdLoaded : " + (ad != null ? ad.getPlacementId():"ad is null"));
        // report loaded only once the last pending load has finished
        if (loadCalled && loadingCnt <= 1) {
            loadCalled = false;
            loadingCnt = 0;
            onAdLoaded(adapter);
        } else {
            loadingCnt--;
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // An impression is treated as the ad opening.
        onAdOpened(adapter);
    }

    @Override
    public void onRewardedVideoCompleted() {
        // This callback carries no reward details, so each completion yields a fixed amount of 1
        // and the empty string as type.
        onRewarded(adapter, new RewardItem() {
            @Override
            public long getAmount() {
                return 1L;
            }

            @Override
            public String getType() {
                return "";
            }
        });
    }

    @Override
    public void onRewardedVideoClosed() {
        onAdClosed(adapter);
    }

    public void onInitializationSucceeded(final MediationRewardedVideoAdAdapter adapter) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onInitializationSucceeded(adapter);
                }
            });
        }
    }

    public void onInitializationFailed(final MediationRewardedVideoAdAdapter adapter, final AdiscopeError error) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onInitializationFailed(adapter, error);
                }
            });
        }
    }

    public void onAdLoaded(final MediationRewardedVideoAdAdapter adapter) {
        if (listener != null) {
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onAdLoaded(adapter);
                }
            });
        }
    }

    public void onAdFailedToLoad(final MediationRewardedVideoAdAdapter adapter, final AdiscopeError errorCode, final String msg) {
        if (listener != null) {
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onAdFailedToLoad(adapter, errorCode, msg);
                }
            });
        }
    }

    public void onAdOpened(final MediationRewardedVideoAdAdapter adapter) {
        // Opens are reported only after a showVideo call; a second impression for the same show is
        // dropped because the flag is cleared here.
        if(!showCalled)
            return;
        else
            showCalled = false;

        if (listener != null) {
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onAdOpened(unitId, adapter);
                }
            });
        }
    }

    public void onRewarded(final MediationRewardedVideoAdAdapter adapter, final RewardItem rewardItem) {
        if (listener != null) {
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onRewarded(unitId, adapter, rewardItem);
                }
            });
        }
    }

    public void onAdClosed(final MediationRewardedVideoAdAdapter adapter) {
        if (listener != null) {
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onAdClosed(unitId, adapter);
                }
            });
        }
    }

    public void onAdFailedToShow(final MediationRewardedVideoAdAdapter adapter, final AdiscopeError errorCode, final String msg) {
        if (listener != null) {
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    // unitId holds the value set by showVideo, which is called before any show
                    // failure is sent.
                    listener.onAdFailedToShow(unitId, adapter, errorCode, msg);
                }
            });
        }
    }
}
