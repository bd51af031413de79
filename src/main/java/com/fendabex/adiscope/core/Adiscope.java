/*
 * Static entry point for the app: every method forwards to the CoreManager singleton, so all
 * callers share the initialization state, the user id and the ad objects.
 */
package com.fendabex.adiscope.core;

import android.app.Activity;

import com.fendabex.adiscope.OptionSetter;
import com.fendabex.adiscope.interstitial.InterstitialAd;
import com.fendabex.adiscope.model.IUnitStatus;
import com.fendabex.adiscope.offerwall.OfferwallAd;
import com.fendabex.adiscope.reward.RewardedVideoAd;

public class Adiscope {
    /**
     * Reads the media id and secret from the app's manifest meta-data instead of taking them as
     * arguments.
     */
    public static void initialize(Activity activity) {
        CoreManager.getInstance().initialize(activity);
    }

    public static void initialize(Activity activity, String mediaId, String mediaSecret) {
        CoreManager.getInstance().initialize(activity, mediaId, mediaSecret);
    }

    public static void initialize(Activity activity, String mediaId, String mediaSecret, String callbackTag) {
        CoreManager.getInstance().initialize(activity, mediaId, mediaSecret, callbackTag);
    }

    /**
     * The ad objects are created on the first call and then reused, so an Activity passed later is
     * ignored.
     */
    public static OfferwallAd getOfferwallAdInstance(Activity activity) {
        return CoreManager.getInstance().getOfferwallAd(activity);
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Activity activity) {
        return CoreManager.getInstance().getRewardedVideoAd(activity);
    }

    public static InterstitialAd getInterstitialAdInstance(Activity activity) {
        return CoreManager.getInstance().getInterstitialAd(activity);
    }

    public static OptionSetter getOptionSetterInstance(Activity activity) {
        return CoreManager.getInstance().getOptionSetter(activity);
    }

    /**
     * Always returns true, since the value is not checked.
     */
    public static boolean setUserId(String userId) {
        return CoreManager.getInstance().setUserId(userId);
    }

    /**
     * The result arrives later through the listener, as either a status or an error.
     */
    public static void getUnitStatus(String unitId, IUnitStatus unitStatus) {
        CoreManager.getInstance().requestUnitStatus(unitId, unitStatus);
    }
}
