/*
 * Relays Mintegral reward-video callbacks and the adapter's own status reports to the Adiscope
 * mediation listener, each on the activity's UI thread. Before each show the adapter sets
 * showCalled and unitId; the open, reward, close and show-failure relays then report that unitId.
 * showCalled makes the opened event fire at most once per show. Every relay does nothing when the
 * listener is null.
 */
package com.fendabex.adiscope.adapter.mobvista;

import android.app.Activity;

import com.mintegral.msdk.out.RewardVideoListener;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.util.OpenLogger;

public class MobVistaMediationEventForwarder implements RewardVideoListener {
	private MobVistaAdapter adapter;
	private Activity activity;
	private MediationRewardedVideoAdListener listener;
	/**
	 * Set by showCalled() and cleared by the first onAdOpened that passes its check.
	 */
	private boolean showCalled;
	/**
	 * The mediation unit id from the last showVideo call; null until the first show.
	 */
	private String unitId;
	private boolean loadCalled;
	private int loadingCnt;

	public MobVistaMediationEventForwarder(Activity activity,
										   MediationRewardedVideoAdListener listener,
										   MobVistaAdapter adapter) {
		this.activity = activity;
		this.listener = listener;
		this.adapter = adapter;
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Interface for showAd check(unitId)
	//
	public void showCalled() {
		showCalled = true;
	}
	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}
	public void setLoadCalled(boolean called) {
		loadCalled = called;
	}
	// adapter's loading cnt
	public void setLoadingCnt(int loadingCnt) {
		this.loadingCnt = loadingCnt;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Meditation callback forwarding (RewardVideoListener)
	//
	@Override
	public void onVideoLoadSuccess(String unitId, String placementId) {
		OpenLogger.logw("Mobvista.RewardVideoListener.onVideoLoadSuccess : " + placementId);
		// Only this video-ready callback reports the ad as loaded; onLoadSuccess below only logs.
		onAdLoaded(adapter);
	}
	@Override
	public void onLoadSuccess(String unitId, String placementId) {
		OpenLogger.logw("Mobvista.RewardVideoListener.onLoadSuccess : " + placementId);
	}
	@Override
	public void onVideoLoadFail(String unitId) {
		OpenLogger.logw("Mobvista.RewardVideoListener.onVideoLoadFail no isLoaded");
		onAdFailedToLoad(adapter, AdiscopeError.MEDIATION_ERROR, "onVideoLoadFail:unitId:"+unitId);
	}
	@Override
	public void onAdShow() {
		onAdOpened(adapter);
	}
	@Override
	public void onVideoAdClicked(String unitId, String placementId) {
	}
	@Override
	public void onVideoComplete(String unitId, String placementId) {
	}
	@Override
	public void onEndcardShow(String unitId, String placementId) {
		//not used
	}
	@Override
	public void onAdClose(boolean rewarded, final String rewardName, final float rewardAmount) {
		// Sends opened in case onAdShow never arrived; if it did, showCalled is already false and
		// this call does nothing.
		onAdOpened(adapter);
		if (rewarded) {
			onRewarded(adapter, new RewardItem() {
				@Override
				public String getType() {
					return rewardName;
				}
				@Override
				public long getAmount() {
					// The float amount is truncated toward zero, e.g. 2.9 becomes 2.
					return (long) rewardAmount;
				}
			});
		}
		// Close is reported after any reward, and both are handed to the UI thread in that order.
		onAdClosed(adapter);
	}
	@Override
	public void onShowFail(String msg) {
		OpenLogger.logw("Mobvista.RewardVideoListener.onShowFail : " + msg);
		onAdFailedToShow(adapter, AdiscopeError.MEDIATION_ERROR, "onShowFail:"+msg);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Meditation callback forwarding
	//
	public void onInitializationSucceeded(final MediationRewardedVideoAdAdapter adapter) {
		if (listener == null)
			return;
		// runOnUiThread runs the call at once when already on the UI thread and otherwise posts
		// it, so listener methods run on the UI thread either way.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onInitializationSucceeded(adapter);
			}
		});
	}
	public void onInitializationFailed(final MediationRewardedVideoAdAdapter adapter, final AdiscopeError error) {
		if (listener == null)
			return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onInitializationFailed(adapter, error);
			}
		});
	}
	public void onAdLoaded(final MediationRewardedVideoAdAdapter adapter) {
		if (listener == null)
			return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onAdLoaded(adapter);
			}
		});
	}
	public void onAdFailedToLoad(final MediationRewardedVideoAdAdapter adapter, final AdiscopeError errorCode, final String message) {
		if (listener == null)
			return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onAdFailedToLoad(adapter, errorCode, message);
			}
		});
	}
	public void onAdOpened(final MediationRewardedVideoAdAdapter adapter) {
		// This check comes before the listener check, so a repeated open for the same show is
		// dropped; another open needs a new showCalled().
		if (showCalled == false)
			return;
		showCalled = false;
		if (listener == null)
			return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onAdOpened(unitId, adapter);
			}
		});
	}
	public void onRewarded(final MediationRewardedVideoAdAdapter adapter, final RewardItem rewardItem) {
		if (listener == null)
			return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onRewarded(unitId, adapter, rewardItem);
			}
		});
	}
	public void onAdClosed(final MediationRewardedVideoAdAdapter adapter) {
		if (listener == null)
			return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onAdClosed(unitId, adapter);
			}
		});
	}
	public void onAdFailedToShow(final MediationRewardedVideoAdAdapter adapter, final AdiscopeError errorCode, final String message) {
		if (listener == null)
			return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onAdFailedToShow(unitId, adapter, errorCode, message);
			}
		});
	}
}
