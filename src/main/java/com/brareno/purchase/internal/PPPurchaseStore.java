/*
 * Runs one store-independent purchase sequence and leaves store calls to subclasses, through the
 * abstract methods and IAP_RESULT, the store's own purchase type. purchase first looks for an
 * owned copy of the item and verifies it. If that copy still stands, the purchase fails; otherwise
 * it gets a developer payload, runs the payment and verifies the result. retryUnfinishedPurchase
 * queries all owned purchases and verifies them as a list, and verify turns a server result into
 * success or a PPPurchaseException tagged with mStore.
 */
package com.brareno.purchase.internal;

import android.app.Activity;
import android.content.Context;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.purchase.api.model.IAPRequest;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.exception.PPPurchaseException;
import com.brareno.purchase.exception.model.PayErrorCode;
import com.brareno.purchase.model.PPStore;
import com.brareno.purchase.model.ProductType;

import java.util.ArrayList;
import java.util.List;

public abstract class PPPurchaseStore<IAP_RESULT> {

	private static PPLogger logger = PPLoggerFactory.getLogger(PPPurchaseStore.class);

	private final PPStore mStore;

	public PPPurchaseStore(PPStore store) {
		mStore = store;
	}

	public final void purchase(final Activity activity, final ProductType productType, final String storeInAppId, final String userPayload, PPCallback<IAPResult> callback) {
		logger.d("Purchase - storeInAppId : %s, productType : %s, userPayload : %s", storeInAppId, productType, userPayload);

		// checkDuplicate succeeds with null when nothing blocks the purchase, and with an
		// IAPResult when a verified owned copy exists.
		checkDuplicate(activity, storeInAppId, new PPCallback<IAPResult>(callback) {
			@Override
			public void onSuccess(IAPResult res) {
				// A non-null result is an owned copy that passed verification: a consumable
				// reports NOT_CONSUME, any other type NOT_EFFECT, and the purchase stops.
				if (res != null) {
					if (productType == ProductType.CONSUMABLE) {
						super.onFail(new PPPurchaseException(mStore, PayErrorCode.API_ERR_PAY_ITEM_NOT_CONSUME.code,
								productType, storeInAppId, PayErrorCode.API_ERR_PAY_ITEM_NOT_CONSUME.name()));
					} else {
						super.onFail(new PPPurchaseException(mStore, PayErrorCode.API_ERR_PAY_ITEM_NOT_EFFECT.code,
								productType, storeInAppId, PayErrorCode.API_ERR_PAY_ITEM_NOT_EFFECT.name()));
					}
				} else {
					// Each step wraps the caller's callback, so a failure at payload, payment or
					// verify goes straight to the caller, while a success moves on to the next
					// step.
					requestDeveloperPayload(activity, storeInAppId, userPayload, new PPCallbackWrapped<IAPResult, IAPRequest>(mCallback) {
						@Override
						public void onSuccess(IAPRequest res) {
							payment(activity, res, new PPCallbackWrapped<IAPResult, IAP_RESULT>(mOriginal) {
								@Override
								public void onSuccess(IAP_RESULT purchase) {
									requestVerify(activity, purchase, mOriginal);
								}
							});
						}
					});
				}
			}
		});
	}

	public final void retryUnfinishedPurchase(final Context context, PPCallback<List<IAPResult>> callback) {
		queryInventory(context, new PPCallbackWrapped<List<IAPResult>, List<IAP_RESULT>>(callback) {
			@Override
			public void onSuccess(List<IAP_RESULT> purchaseList) {
				// With nothing unfinished, an empty list is reported without calling the server.
				if (purchaseList.isEmpty()) {
					super.onOriginalSuccess(new ArrayList<IAPResult>());
				} else {
					requestVerify(context, purchaseList, mOriginal);
				}
			}
		});

	}

	public abstract void finishPurchase(Context context, String payId, PPCallback<Boolean> callback);

	private void checkDuplicate(final Activity activity, final String storeInAppId, PPCallback<IAPResult> callback) {
		// A verify success passes its IAPResult on to purchase, which treats it as a duplicate;
		// any other verify failure ends the purchase.
		queryInventory(activity, storeInAppId, new PPCallbackWrapped<IAPResult, IAP_RESULT>(callback) {
			@Override
			public void onSuccess(IAP_RESULT res) {
				if (res == null) {
					super.onSuccess(null);
				} else {
					requestVerify(activity, res, new PPCallback<IAPResult>(mOriginal) {
						@Override
						public void onFail(PPException ex) {
							// A PPCancelException comes from verify for a cancelled consumable, so
							// the item is treated as not owned and the purchase may go ahead.
							if (ex instanceof PPCancelException) {
								super.onSuccess(null);
							} else {
								super.onFail(ex);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Maps a server verify result onto the callback. Failures call onComplete before onFail, but
	 * the success path calls only onSuccess. Error codes name the store in use (mStore).
	 */
	protected void verify(final Context context, final IAPResult result, final PPCallback<Void> callback) {

		// 결제 취소된 소모성 상품은 verify 안함
		if (ProductType.CONSUMABLE == result.getProductType() && result.isCanceled()) {
			logger.d("registerMarketV3 result: already item cancel, product_id : %s", result.getProductId());
			// The cancelled consumable is finished on the server and then reported as
			// PPCancelException, whether finishing succeeds or fails.
			finishPurchase(context, result.getPayId(), new PPCallback<Boolean>() {
				@Override
				public void onSuccess(Boolean res) {
					callback.onFail(new PPCancelException("Payment cancel"));
				}

				@Override
				public void onFail(PPException ex) {
					callback.onFail(new PPCancelException("Payment cancel"));
				}
			});
			return;
		}

		if (!result.getResult()) {
			logger.d("registerMarketV3 result error : %s", result.toString());

			callback.onComplete();

			// A non-zero wrong-member value goes into the exception as a string; zero means a
			// plain verify failure.
			if (result.getWrongMember() != 0) {
				callback.onFail(new PPPurchaseException(mStore,
						PayErrorCode.API_ERR_PAY_WRONG_MEMBER.code, result.getProductType(), result.getProductId(), PayErrorCode.API_ERR_PAY_WRONG_MEMBER.name(), Long.toString(result.getWrongMember())));
			} else {
				callback.onFail(new PPPurchaseException(mStore,
						PayErrorCode.API_ERR_PAY_VERIFY.code, result.getProductType(), result.getProductId(), PayErrorCode.API_ERR_PAY_VERIFY.name()));
			}
		} else if (ProductType.SUBSCRIPTION == result.getProductType() && result.getIsEffected()) {
			// 이미 발급받은 구독형 상품 재구매 호출 시
			logger.d("registerMarketV3 result: already item effectuate, product_id : %s", result.getProductId());

			// Buying again a subscription that is already in effect fails as already owned.
			callback.onComplete();
			callback.onFail(new PPPurchaseException(mStore,
					PayErrorCode.API_ERR_PAY_ITEM_ALREADY_OWNED.code, result.getProductType(), result.getProductId(), PayErrorCode.API_ERR_PAY_ITEM_ALREADY_OWNED.name()));
		} else {
			// The callback's type is Void, so a valid result succeeds with null.
			callback.onSuccess(null);
		}
	}

	/**
	 * Should give the owned purchase of storeInAppId, or null when there is none; checkDuplicate
	 * reads null as free to buy.
	 */
	protected abstract void queryInventory(Context context, String storeInAppId, PPCallback<IAP_RESULT> callback);

	protected abstract void queryInventory(Context context, PPCallback<List<IAP_RESULT>> callback);

	/**
	 * Runs the store payment for the payload the server returned and reports the store's purchase
	 * object.
	 */
	protected abstract void payment(Activity activity, IAPRequest info, PPCallback<IAP_RESULT> callback);

	protected abstract void requestDeveloperPayload(Activity activity, String storeInAppId, String userPayload, PPCallback<IAPRequest> callback);

	protected abstract void requestVerify(Context context, IAP_RESULT result, PPCallback<IAPResult> callback);

	protected abstract void requestVerify(Context context, List<IAP_RESULT> resultList, PPCallback<List<IAPResult>> callback);
}
