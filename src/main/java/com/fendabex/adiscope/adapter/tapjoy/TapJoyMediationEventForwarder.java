/*
 * Receives Tapjoy placement, video and currency-balance callbacks and relays them to the mediation
 * listener as load, open, failure, close and reward events. TapJoyAdapter creates it, passes
 * itself in, and sets the unit id through setUnitId before each show. A completed video starts a
 * currency balance query, and the answer becomes the reward. onAdLoaded and onAdFailedToLoad post
 * to the UI thread, while the other relays call the listener on the calling thread.
 */
package com.fendabex.adiscope.adapter.tapjoy;

import android.app.Activity;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.fendabex.adiscope.reward.RewardItem;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

public class TapJoyMediationEventForwarder
        implements TJGetCurrencyBalanceListener, TJPlacementListener, TJPlacementVideoListener {

    private final MediationRewardedVideoAdListener mMediationRewardedVideoAdListener;
    private final TapJoyAdapter mAdapter;
    private final Activity mActivity;
    /**
     * Empty until setUnitId runs, so events that fire before any showVideo report an empty unit
     * id.
     */
    private String mUnitId = "";


    public TapJoyMediationEventForwarder(Activity activity, TapJoyAdapter tapJoyAdapter, MediationRewardedVideoAdListener mediationRewardedVideoAdListener) {
        mActivity = activity;
        mMediationRewardedVideoAdListener = mediationRewardedVideoAdListener;
        mAdapter = tapJoyAdapter;
    }


    /**
     * content 요청을 하면 data가 있을 경우 onRequestSuccess 메소드가 콜백되지만 TJPlacement의
     * isContentAvailable() 메소드가 false를 반환할 경우 콘텐츠가 없다는 뜻입니다.
     */
    @Override
    public void onRequestSuccess(TJPlacement tjPlacement) {
        if (!tjPlacement.isContentAvailable()) {
            // Calls the listener directly rather than through onAdFailedToLoad, so this failure is
            // not moved to the UI thread.
            mMediationRewardedVideoAdListener.onAdFailedToLoad(mAdapter, AdiscopeError.MEDIATION_ERROR, TapJoyAdapter.LOAD_FAIL_CONTENT_NOT_AVAILABLE_MSG);
        }
    }

    /**
     * @param tjPlacement  리스너 콜백 메서드를 수신하는 tjplacement 인스턴스
     * @param tjError 실패를 초래한 오류에 대한 세부 정보를 포함하는 객체
     */
    @Override
    public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
        // The Tapjoy error message becomes the failure description.
        mMediationRewardedVideoAdListener.onAdFailedToLoad(mAdapter, AdiscopeError.MEDIATION_ERROR, tjError.message);
    }

    /**
     * onContentReady() 메서드는 TJPlacement의 isContentReady() 메서드가 true를 반환할 경우
     * 콘텐츠를 사용할 준비가 되었음을 의미합니다.
     */
    @Override
    public void onContentReady(TJPlacement tjPlacement) {
        if (tjPlacement.isContentReady()) {
            // Goes through onAdLoaded so the event is posted on the UI thread.
            onAdLoaded();
        }
    }

    /**
     * showContent() 메서드를 통해 콘텐츠가 표시된 후 complation 또는 에러로 인해 콘텐츠가 닫힐
     * 경우 이 메서드가 호출됩니다.
     */
    @Override
    public void onContentDismiss(TJPlacement tjPlacement) {
        // Takes the unit id from the adapter, not from mUnitId; showVideo sets both to the same
        // value.
        mMediationRewardedVideoAdListener.onAdClosed(mAdapter.getUnitId(), mAdapter);
    }

    @Override
    public void onVideoStart(TJPlacement tjPlacement) {
        mMediationRewardedVideoAdListener.onAdOpened(mUnitId, mAdapter);
    }

    @Override
    public void onVideoError(TJPlacement tjPlacement, String s) {
        // TapJoyAdapter.showVideo also calls this when content is not ready, possibly with a null
        // placement, which is not read here.
        mMediationRewardedVideoAdListener.onAdFailedToShow(mUnitId, mAdapter, AdiscopeError.MEDIATION_ERROR, s);
    }

    @Override
    public void onVideoComplete(TJPlacement tjPlacement) {
        // No reward is sent here; the balance request answers in onGetCurrencyBalanceResponse or
        // onGetCurrencyBalanceResponseFailure.
        Tapjoy.getCurrencyBalance(this);
    }

    @Override public void onContentShow(TJPlacement tjPlacement) {
    }

    @Override
    public void onClick(TJPlacement tjPlacement) {
    }

    @Override public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
    }


    @Override
    public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
    }

    /**
     * Skipped when there is no listener; otherwise the load event is posted to the activity's UI
     * thread.
     */
    public void onAdLoaded() {
        if (mMediationRewardedVideoAdListener != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    mMediationRewardedVideoAdListener.onAdLoaded(mAdapter);
                }
            });
        }
    }

    public void onAdFailedToLoad(final MediationRewardedVideoAdAdapter adapter, final AdiscopeError error, final String desc) {
        if (mMediationRewardedVideoAdListener != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    mMediationRewardedVideoAdListener.onAdFailedToLoad(adapter, error, desc);
                }
            });
        }
    }

    @Override public void onGetCurrencyBalanceResponse(final String currencyName, final int balance) {
        // The reward type is the currency name and the amount is the whole balance returned, for
        // example a balance of 150 gives an amount of 150, widened from int to long.
        RewardItem rewardItem = new RewardItem() {
            @Override public String getType() {
                return currencyName;
            }

            @Override public long getAmount() {
                return balance;
            }
        };
        mMediationRewardedVideoAdListener.onRewarded(mUnitId, mAdapter, rewardItem);
    }

    @Override
    public void onGetCurrencyBalanceResponseFailure(String s) {
        // A failed balance query reaches the listener as a show failure with the SDK's message.
        mMediationRewardedVideoAdListener.onAdFailedToShow(mUnitId, mAdapter, AdiscopeError.MEDIATION_ERROR, s);
    }

    public void setUnitId(final String unitId) {
        mUnitId = unitId;
    }
}
