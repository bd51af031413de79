/*
 * Relays rewarded-video events from AdMobAdapter to the mediation listener, each method posting
 * one listener call through Activity.runOnUiThread with the arguments it was given. Load and
 * initialization events carry only the adapter, while open, reward, close and show-failure events
 * also carry the placement id passed to showVideo. A null listener drops every event.
 */
package com.fendabex.adiscope.adapter.admob;

import android.app.Activity;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.fendabex.adiscope.reward.RewardItem;

public class AdMobMediationEventForwarder {

  private Activity activity;
  private MediationRewardedVideoAdListener listener;
  private AdMobAdapter adapter;

  public AdMobMediationEventForwarder(Activity activity, MediationRewardedVideoAdListener listener, AdMobAdapter adapter) {
    this.activity = activity;
    this.listener = listener;
    this.adapter = adapter;
  }

  /**
   * runOnUiThread runs the call at once when already on the UI thread and otherwise queues it, so
   * listener calls can arrive after this method returns.
   */
  public void onInitializationSucceeded(final MediationRewardedVideoAdAdapter adapter) {
    if (listener != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          listener.onInitializationSucceeded(adapter);
        }
      });
    }
  }

  public void onAdLoaded(final MediationRewardedVideoAdAdapter adapter) {
    if (listener != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          listener.onAdLoaded(adapter);
        }
      });
    }
  }

  /**
   * The arguments are final so the Runnable can capture them, and the description is passed
   * through unchanged.
   */
  public void onAdFailedToLoad(final MediationRewardedVideoAdAdapter adapter, final AdiscopeError error, final String desc) {
    if (listener != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          listener.onAdFailedToLoad(adapter, error, desc);
        }
      });
    }
  }

  public void onAdOpened(final String placementId, final MediationRewardedVideoAdAdapter adapter) {
    if (listener != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          listener.onAdOpened(placementId, adapter);
        }
      });
    }
  }

  /**
   * The reward item is handed over as received, so its values are read whenever the listener calls
   * its getters.
   */
  public void onRewarded(final String placementId, final MediationRewardedVideoAdAdapter adapter, final RewardItem item) {
    if (listener != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          listener.onRewarded(placementId, adapter, item);
        }
      });
    }
  }

  public void onAdClosed(final String placementId, final MediationRewardedVideoAdAdapter adapter) {
    if (listener != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          listener.onAdClosed(placementId, adapter);
        }
      });
    }
  }

  public void onAdFailedToShow(final String placementId, final MediationRewardedVideoAdAdapter adapter, final AdiscopeError error, final String desc) {
    if (listener != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          listener.onAdFailedToShow(placementId, adapter, error, desc);
        }
      });
    }
  }
}
