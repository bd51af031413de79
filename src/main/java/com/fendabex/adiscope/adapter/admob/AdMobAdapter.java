/*
 * Connects AdMob rewarded and interstitial ads to the mediation adapter interfaces, reading AdMob
 * unit ids from the server parameter Bundle. Rewarded ads keep one RewardedAd per unit id in
 * rewardedVideoAdMap and send every event through the forwarder built in initialize, so initialize
 * must run before loadAd or showVideo. Interstitials keep one InterstitialAd per unit id in
 * interstitialMap, each with its own interstitial forwarder as its AdListener. Both kinds share
 * the activity field and createAdRequest, which turns "child_yn" into child-directed and
 * content-rating settings.
 */
package com.fendabex.adiscope.adapter.admob;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdAdapter;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdListener;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.fendabex.adiscope.util.OpenLogger;
import com.fendabex.adiscope.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class AdMobAdapter implements MediationInterstitialAdAdapter, MediationRewardedVideoAdAdapter {

  /**
   * Replaced by whichever of initialize or initializeInterstitial ran last; used to build ads, to
   * show rewarded ads and to check the foreground state.
   */
  private Activity activity;
  private boolean initialized;
  private boolean initializedInterstitial;
  /**
   * Empty, so getRequiredPermissions reports that this adapter needs no runtime permissions.
   */
  private final String[] dangerousPermissions = {};
  /**
   * Keyed by AdMob unit id. An entry is added before its load starts and removed when that load
   * fails or when the shown ad closes or fails to show, so a present entry is loading, loaded or
   * showing.
   */
  private final Map<String, RewardedAd> rewardedVideoAdMap = new HashMap<>();
  /**
   * Entries are never removed, so each InterstitialAd and its forwarder are reused for every later
   * load of the same unit.
   */
  private final Map<String, InterstitialAd> interstitialMap = new HashMap<>();
  private AdMobMediationEventForwarder rewardedVideoForwarder;
  private MediationInterstitialAdListener interstitialListener;
  private AdMobInterstitialMediationEventForwarder interstitialForwarder;

  private static final String CHILD_YN = "child_yn";

  private static final String OPT_MAX_AD_CONTENT_RATING = "max_ad_content_rating";
  private static final String UNIT_IDS = "unit_ids";
  private static final String APP_ID = "app_id";
  private static final String UNIT_ID = "unit_id";

  private static final String DELIMITER = ";";

  @Override
  public void initialize(Activity activity, String gameId, MediationRewardedVideoAdListener listener, Bundle optional) {
    this.activity = activity;
    rewardedVideoForwarder = new AdMobMediationEventForwarder(activity, listener, this);
    MobileAds.initialize(activity);
    initialized = true;
    rewardedVideoForwarder.onInitializationSucceeded(this);
  }

  @Override
  public void loadAd(Bundle serverParameter) {
    String[] adUnitIDs = null;

    // "unit_ids" takes precedence over "unit_id". It is split on ";", which drops trailing empty
    // entries, e.g. "a;b;" yields "a" and "b".
    String adUnitId = serverParameter.getString(UNIT_IDS);
    if (!TextUtils.isEmpty(adUnitId)) {
      adUnitIDs = adUnitId.split(DELIMITER);
    } else {
      adUnitId = serverParameter.getString(UNIT_ID);
      if (!TextUtils.isEmpty(adUnitId)) {
        adUnitIDs = new String[]{adUnitId};
      }
    }

    // A value made only of delimiters, such as ";", splits into zero entries and lands here, as
    // does a missing or empty key.
    if (adUnitIDs == null || adUnitIDs.length == 0) {
      rewardedVideoForwarder.onAdFailedToLoad(this, AdiscopeError.SERVER_SETTING_ERROR, "AdMob serverParameters placementId List Empty");
      return;
    }

    String childYn = serverParameter.getString(CHILD_YN);
    // Each unit reports its own load result, so a list of three ids can produce up to three
    // onAdLoaded or onAdFailedToLoad calls.
    for (String id : adUnitIDs) {
      loadOneAdUnit(id, childYn);
    }
  }

  @Override
  public void showVideo(final String placementId, Bundle serverParameter) {

    // Only "unit_id" is consulted here, so a unit loaded through the "unit_ids" list can be shown
    // only if its id is also passed under "unit_id".
    final String adUnitId = serverParameter.getString(UNIT_ID);
    if (rewardedVideoAdMap.containsKey(adUnitId)) {
      final RewardedAd rewardedAd = rewardedVideoAdMap.get(adUnitId);
      if (rewardedAd.isLoaded()) {
        // Close and show failure drop the map entry, so the next loadAd for this unit builds a new
        // RewardedAd instead of reusing the shown one.
        rewardedAd.show(activity, new RewardedAdCallback() {
          @Override
          public void onRewardedAdOpened() {
            OpenLogger.logw("admob.RewardedAdCallback.onRewardedAdOpened");
            rewardedVideoForwarder.onAdOpened(placementId, AdMobAdapter.this);
          }

          @Override
          public void onRewardedAdClosed() {
            OpenLogger.logw("admob.RewardedAdCallback.onRewardedAdClosed");
            removeRewardedInstance(adUnitId);
            rewardedVideoForwarder.onAdClosed(placementId, AdMobAdapter.this);
          }

          @Override
          public void onUserEarnedReward(@NonNull final RewardItem rewardItem) {
            OpenLogger.logw("admob.RewardedAdCallback.onUserEarnedReward");
            // The AdMob reward is wrapped in the mediation RewardItem type, whose getters read
            // type and amount from the AdMob item each time they are called.
            rewardedVideoForwarder.onRewarded(placementId, AdMobAdapter.this,
                new com.fendabex.adiscope.reward.RewardItem() {
                  @Override
                  public String getType() {
                    return rewardItem.getType();
                  }

                  @Override
                  public long getAmount() {
                    return rewardItem.getAmount();
                  }
                });
          }

          @Override
          public void onRewardedAdFailedToShow(int errCode) {
            OpenLogger.logw("admob.RewardedAdCallback.onRewardedAdFailedToShow: " + errCode);
            removeRewardedInstance(adUnitId);
            rewardedVideoForwarder.onAdFailedToShow(placementId, AdMobAdapter.this, AdiscopeError.MEDIATION_ERROR, "errorCode:" + errCode);
          }
        });
      } else {
        OpenLogger.logw("admob.showVideo error. not isLoaded. adUnitId:" + adUnitId);
        rewardedVideoForwarder.onAdFailedToShow(placementId, AdMobAdapter.this, AdiscopeError.MEDIATION_ERROR, "not isLoaded. adUnitId:" + adUnitId);
      }

    } else {
      OpenLogger.logw("admob.showVideo error. not found admob instance. adUnitId:" + adUnitId);
      rewardedVideoForwarder.onAdFailedToShow(placementId, AdMobAdapter.this, AdiscopeError.MEDIATION_ERROR, "not found admob instance. adUnitId:" + adUnitId);
    }
  }

  @Override
  public boolean isInitialized() {
    return initialized;
  }


  @Override
  public String[] getRequiredPermissions() {
    return dangerousPermissions;
  }

  @Override
  public boolean isLoaded(String placementId, Bundle serverParameter) {
    // True only when an instance exists for the unit and the SDK reports it loaded; a missing
    // "unit_id" finds no entry and yields false.
    boolean result = false;
    String adUnitId = serverParameter.getString(UNIT_ID);
    if (rewardedVideoAdMap.containsKey(adUnitId)) {
      RewardedAd rewardedAd = rewardedVideoAdMap.get(adUnitId);
      if (rewardedAd.isLoaded()) {
        result = true;
      }
    }
    return result;
  }

  @Override
  public void onResume() {
  }

  @Override
  public void setGuidForUserId(String newGuid) {
  }

  @Override
  public void onPause() {
  }

  @Override
  public void onDestroy() {
  }

  private void loadOneAdUnit(final String adUnitId, String childYn) {
    // an instance for this unit already exists, so it is not requested again; one already loaded
    // is reported as loaded again (one still loading reports from its own callback)
    if (rewardedVideoAdMap.containsKey(adUnitId)) {
      if (rewardedVideoAdMap.get(adUnitId).isLoaded()) {
        rewardedVideoForwarder.onAdLoaded(this);
      }
      return;
    }

    // The instance is stored before loading starts, so a repeated loadAd while this request is
    // pending finds the entry and sends no second request.
    RewardedAd rewardedAd = new RewardedAd(activity, adUnitId);
    rewardedVideoAdMap.put(adUnitId, rewardedAd);
    AdRequest adRequest = createAdRequest(childYn);
    rewardedAd.loadAd(adRequest, new RewardedAdLoadCallback() {
      @Override
      public void onRewardedAdLoaded() {
        OpenLogger.logw("admob.RewardedAdLoadCallback.onRewardedAdLoaded. adUnitId:" + adUnitId);
        rewardedVideoForwarder.onAdLoaded(AdMobAdapter.this);
      }

      @Override
      public void onRewardedAdFailedToLoad(int errCode) {
        OpenLogger.logw("admob.RewardedAdLoadCallback.onRewardedAdFailedToLoad: " + errCode + " adUnitId:" + adUnitId);
        removeRewardedInstance(adUnitId);
        rewardedVideoForwarder.onAdFailedToLoad(AdMobAdapter.this, AdiscopeError.MEDIATION_ERROR, "errorCode:" + errCode + " adUnitId:" + adUnitId);
      }
    });
  }

  /**
   * Empty or null gives rating "P" with no child-directed tag, "NO" gives rating "MA" with the tag
   * false, and any other value, including "no" since the comparison is case-sensitive, gives
   * rating "P" with the tag true.
   */
  private AdRequest createAdRequest(String childYn) {

    boolean isTagForChildDirectedTreatment = true;
    String maxRate = "P";

    if (!TextUtils.isEmpty(childYn) && childYn.equals("NO")) {
      isTagForChildDirectedTreatment = false;
      maxRate = "MA";
    }

    Bundle extras = new Bundle();
    extras.putString(OPT_MAX_AD_CONTENT_RATING, maxRate);

    AdRequest adRequest;
    if (TextUtils.isEmpty(childYn)) {
      adRequest = new AdRequest.Builder()
          .addNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter.class, extras)
          .build();
    } else {
      adRequest = new AdRequest.Builder()
          .addNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter.class, extras)
          .tagForChildDirectedTreatment(isTagForChildDirectedTreatment)
          .build();
    }

    return adRequest;
  }

  private void removeRewardedInstance(String adUnitId) {
    rewardedVideoAdMap.remove(adUnitId);
  }


  @Override
  public void initializeInterstitial(Activity activity, MediationInterstitialAdListener listener, Bundle optional) {

    this.activity = activity;
    interstitialListener = listener;
    MobileAds.initialize(activity);
    initializedInterstitial = true;
  }

  @Override
  public boolean isInitializedInterstitial() {
    return initializedInterstitial;
  }

  @Override
  public void loadInterstitial(final String placementId, Bundle serverParameter) {
    final String adUnitId = serverParameter.getString(UNIT_ID);
    String childYn = serverParameter.getString(CHILD_YN);

    // The first load of a unit creates its InterstitialAd and forwarder; the cast below depends on
    // the forwarder being set as its listener here.
    if (!interstitialMap.containsKey(adUnitId)) {
      InterstitialAd interstitialAd = new InterstitialAd(activity);
      interstitialAd.setAdUnitId(adUnitId);
      interstitialAd.setAdListener(new AdMobInterstitialMediationEventForwarder(activity, interstitialListener, this, adUnitId));
      interstitialMap.put(adUnitId, interstitialAd);
    }

    InterstitialAd interstitialAd = interstitialMap.get(adUnitId);
    AdMobInterstitialMediationEventForwarder eventForwarder = (AdMobInterstitialMediationEventForwarder) interstitialAd.getAdListener();
    // The forwarder keeps only the latest placement id, so if two placements share a unit id,
    // events for that unit report whichever placement loaded it last.
    eventForwarder.setUnitId(placementId);

    // An ad that is already loaded is reported again at once without a new request.
    if (interstitialAd.isLoaded()) {
      eventForwarder.onAdLoaded(this);
    } else {
      AdRequest adRequest = createAdRequest(childYn);
      interstitialAd.loadAd(adRequest);
    }
  }

  @Override
  public void showInterstitial(String placementId, Bundle serverParameter) {

    String adUnitId = serverParameter.getString(UNIT_ID);
    if (interstitialMap.containsKey(adUnitId)) {

      // Show failures here go straight to interstitialListener on the calling thread rather than
      // through the forwarder's UI-thread post.
      if (!Utils.isApplicationInForeground(activity)) {
        interstitialListener.onAdFailedToShow(placementId, this, AdiscopeError.MEDIATION_ERROR, "interstitial.show was called when app is in background");
      } else {
        InterstitialAd interstitialAd = interstitialMap.get(adUnitId);
        if (interstitialAd.isLoaded()) {
          interstitialAd.show();
        } else {
          interstitialListener.onAdFailedToShow(placementId, this, AdiscopeError.MEDIATION_ERROR, "interstitial instant not loaded");
        }
      }

    } else {
      interstitialListener.onAdFailedToShow(placementId, this, AdiscopeError.INTERNAL_ERROR, "interstitial instant not found");
    }
  }

  @Override
  public boolean isLoadedInterstitial(String gameId, Bundle serverParameter) {

    // The answer comes from the forwarder's flag, not from InterstitialAd.isLoaded; the flag turns
    // true on onAdLoaded and false only on onAdFailedToLoad.
    String adUnitId = serverParameter.getString(UNIT_ID);
    if (interstitialMap.containsKey(adUnitId)) {
      InterstitialAd interstitialAd = interstitialMap.get(adUnitId);
      AdMobInterstitialMediationEventForwarder eventForwarder = (AdMobInterstitialMediationEventForwarder) interstitialAd.getAdListener();
      return eventForwarder.isInterstitialLoaded();
    }

    return false;
  }


  @Override
  public String getName() {
    return "admob";
  }

  @Override
  public String getVersionName() {
    return "19.4.0.2";
  }
}
