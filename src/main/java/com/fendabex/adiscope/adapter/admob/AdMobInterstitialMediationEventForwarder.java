/*
 * Receives AdMob interstitial events for one unit and relays them to the mediation listener on the
 * activity's UI thread, tagged with the placement id last set by setUnitId. The SDK callbacks
 * update interstitialLoaded, which AdMobAdapter reads to answer isLoadedInterstitial, and then
 * call the same-named overloads that take the adapter. A null listener makes every relay a no-op.
 */
package com.fendabex.adiscope.adapter.admob;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdAdapter;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdListener;
import com.fendabex.adiscope.util.OpenLogger;

public class AdMobInterstitialMediationEventForwarder extends AdListener {

  private Activity activity;
  private MediationInterstitialAdListener listener;
  private AdMobAdapter adapter;
  /**
   * Placement id reported to the listener; AdMobAdapter replaces it before each load.
   */
  private String unitId;
  /**
   * AdMob unit id fixed at construction and used only in log messages.
   */
  private String adUnitId;
  private boolean interstitialLoaded = false;

  public AdMobInterstitialMediationEventForwarder(Activity activity, MediationInterstitialAdListener listener, AdMobAdapter adapter, String adUnitId) {
    this.activity = activity;
    this.listener = listener;
    this.adapter = adapter;
    this.adUnitId = adUnitId;
  }

  public void setUnitId(String unitId) {
    this.unitId = unitId;
  }

  void setInterstitialLoaded(boolean loaded) {
    this.interstitialLoaded = loaded;
  }

  boolean isInterstitialLoaded() {
    return interstitialLoaded;
  }

  /**
   * The flag is set before the UI-thread post, so isLoadedInterstitial is already true when the
   * listener hears of the load.
   */
  @Override
  public void onAdLoaded() {
    OpenLogger.logw("admob.InterstitialAd.onAdLoaded. adUnitId: " + adUnitId);
    interstitialLoaded = true;
    onAdLoaded(adapter);
  }

  @Override
  public void onAdFailedToLoad(int errCode) {
    OpenLogger.logw("admob.InterstitialAd.onAdFailedToLoad. adUnitId: " + adUnitId + ", errorCode: " + errCode);
    interstitialLoaded = false;
    onAdFailedToLoad(adapter, AdiscopeError.MEDIATION_ERROR, "adUnitId: " + adUnitId + ", errorCode:" + errCode);
  }

  @Override
  public void onAdOpened() {
    OpenLogger.logw("admob.InterstitialAd.onAdOpened. adUnitId: " + adUnitId);
    onAdOpened(adapter);
  }

  /**
   * Clicks and leaving the app are not forwarded to the mediation listener.
   */
  @Override
  public void onAdClicked() {
  }

  @Override
  public void onAdLeftApplication() {
  }

  @Override
  public void onAdClosed() {
    OpenLogger.logw("admob.InterstitialAd.onAdClosed. adUnitId: " + adUnitId);
    onAdClosed(adapter);
  }

  /**
   * unitId is read when the Runnable runs, not when it is posted, so a setUnitId call in between
   * changes the reported placement.
   */
  public void onAdLoaded(final MediationInterstitialAdAdapter adapter) {
    // Without a listener the event is dropped rather than queued.
    if (listener != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          listener.onAdLoaded(unitId, adapter);
        }
      });
    }
  }

  public void onAdFailedToLoad(final MediationInterstitialAdAdapter adapter, final AdiscopeError error, final String desc) {
    if (listener != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          listener.onAdFailedToLoad(unitId, adapter, error, desc);
        }
      });
    }
  }

  public void onAdOpened(final MediationInterstitialAdAdapter adapter) {
    if (listener != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          listener.onAdOpened(unitId, adapter);
        }
      });
    }
  }

  public void onAdClosed(final MediationInterstitialAdAdapter adapter) {
    if (listener != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          listener.onAdClosed(unitId, adapter);
        }
      });
    }
  }

  public void onAdFailedToShow(final MediationInterstitialAdAdapter adapter, final AdiscopeError error, final String desc) {
    if (listener != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          listener.onAdFailedToShow(unitId, adapter, error, desc);
        }
      });
    }
  }
}
