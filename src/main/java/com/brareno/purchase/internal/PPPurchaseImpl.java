/*
 * Entry point for in-app purchases: each public purchase call first asks the server whether the
 * item may be bought, then hands the returned product type to a store helper that runs the store
 * payment. Failures of that check are sorted here: network errors offer a retry dialog, API errors
 * become PPPurchaseException with the product type and limits from the server, and a
 * person-certification error opens certification and then checks again. An outer callback then
 * shows a dialog off the REAL server, or attaches a localized message on it. Unfinished purchases
 * and finishing go straight to a store helper chosen from PPPurchaseConfig.
 */
package com.brareno.purchase.internal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.brareno.R;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPTimeoutException;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.network.PPNetwork;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.PPNetworkException;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.network.model.PPApiServer;
import com.brareno.purchase.PPPurchase;
import com.brareno.purchase.PPPurchaseConfig;
import com.brareno.purchase.PPPurchaseError;
import com.brareno.purchase.api.PPPurchaseApi;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.api.model.PayPossibleResult;
import com.brareno.purchase.exception.PPPurchaseException;
import com.brareno.purchase.google.PPPurchaseStoreGoogle;
import com.brareno.purchase.model.PPStore;
import com.brareno.purchase.model.ProductType;
import com.brareno.purchase.onestore.PPPurchaseStoreOnestore;

import java.util.List;
import java.util.Map;

public class PPPurchaseImpl implements PPPurchase {

    /**
     * Fallback for retryUnfinishedPurchase when it is called with a null callback; null until
     * setOnRetryPurchaseListener sets it.
     */
    private PPCallback<List<IAPResult>> retryPurchaseListener;

    @Override
    public void purchase(final Activity activity, String storeInAppId, PPCallback<IAPResult> callback) {
        // Shorthand for a non-upgrade purchase with no user payload.
        purchase(activity, storeInAppId, false, null, callback);
    }

    @Override
    public void purchase(final Activity activity, String storeInAppId, boolean isUpgrade, PPCallback<IAPResult> callback) {
        purchase(activity, storeInAppId, isUpgrade, null, callback);
    }

    @Override
    public void purchase(final Activity activity, final String storeInAppId, final boolean isUpgrade, final String userPayload, PPCallback<IAPResult> callback) {

        // The check and the payment both report to this callback through mOriginal, so failures
        // from either step pass through here first.
        PPCallback<IAPResult> failHandlingCallback = new PPCallback<IAPResult>(callback) {
            @Override
            public void onFail(PPException ex) {
                // Off the REAL server the error goes to a dialog that is given mCallback, and this
                // method returns without calling super.onFail itself.
                if (PPNetwork.getApiServer() != PPApiServer.REAL) {
                    PPPurchaseError.showErrorDialog(activity, ex, mCallback);
                    return;
                }

                // On REAL, a purchase error gets a message from PPPurchaseError; an empty message
                // keeps the exception's own text. Other exception types pass on unchanged.
                if(ex instanceof PPPurchaseException) {
                    PPPurchaseException ppPurchaseException = (PPPurchaseException)ex;
                    // set error message
                    String errorMessage = PPPurchaseError.getErrorToString(activity, ppPurchaseException);
                    if(!TextUtils.isEmpty(errorMessage)) {
                        ppPurchaseException.setErrorMsg(errorMessage);
                    }
                }
                super.onFail(ex);
            }
        };

        // Only after the server allows the purchase does the flow reach the store, and the product
        // type it returns decides how the store later treats an owned copy.
        requestCheckPurchasePossible(activity, storeInAppId, isUpgrade, new PPCallbackWrapped<IAPResult, PayPossibleResult>(failHandlingCallback) {
            @Override
            public void onSuccess(PayPossibleResult result) {
                // mOriginal is the callback this wrapper was built from, failHandlingCallback, so
                // store-side failures get the same handling.
                purchase(activity, result.getProductType(), storeInAppId, userPayload, mOriginal);
            }
        });
    }

    @Override
    public void purchase(final Activity activity, String storeInAppId, boolean isFirstPay, String userPayload, final String orderNo, final String additionalInfo, PPCallback<IAPResult> callback) {
        // Same failure handling as the other purchase overload: a dialog off REAL, a localized
        // message on REAL.
        PPCallback<IAPResult> failHandlingCallback = new PPCallback<IAPResult>(callback) {
            @Override
            public void onFail(PPException ex) {
                if (PPNetwork.getApiServer() != PPApiServer.REAL) {
                    PPPurchaseError.showErrorDialog(activity, ex, mCallback);
                    return;
                }

                if(ex instanceof PPPurchaseException) {
                    PPPurchaseException ppPurchaseException = (PPPurchaseException)ex;
                    // set error message
                    String errorMessage = PPPurchaseError.getErrorToString(activity, ppPurchaseException);
                    if(!TextUtils.isEmpty(errorMessage)) {
                        ppPurchaseException.setErrorMsg(errorMessage);
                    }
                }
                super.onFail(ex);
            }
        };

        // Unlike requestCheckPurchasePossible, this check has no person-certification branch.
        requestCheckPurchasePossibleForKakao(activity, storeInAppId, isFirstPay, orderNo, additionalInfo, new PPCallbackWrapped<IAPResult, PayPossibleResult>(failHandlingCallback) {
            @Override
            public void onSuccess(PayPossibleResult result) {
                purchase(activity, result.getProductType(), storeInAppId, userPayload, mOriginal);
            }
        });
    }

    /**
     * The helper runs the whole store side: the owned-copy check, payload request, payment and
     * verify.
     */
    private void purchase(Activity activity, ProductType productType, String storeInAppId, String userPayload, PPCallback<IAPResult> callback) {
        PPPurchaseStore store = getBillingHelperByStore();
        store.purchase(activity, productType, storeInAppId, userPayload, callback);
    }

    @Override
    public void retryUnfinishedPurchase(Context context, PPCallback<List<IAPResult>> callback) {
        // If the callback is null, retryPurchaseListener is used; if that was never set, the store
        // receives null as well.
        PPCallback<List<IAPResult>> purchaseCallback = callback;
        if(purchaseCallback == null) {
            purchaseCallback = retryPurchaseListener;
        }

        PPPurchaseStore store = getBillingHelperByStore();
        store.retryUnfinishedPurchase(context, purchaseCallback);
    }

    @Override
    public void finishPurchase(Context context, String payId, PPCallback<Boolean> callback) {
        // A null callback becomes a plain PPCallback, so the store always has a non-null callback
        // to report to.
        PPCallback<Boolean> purchaseCallback = callback != null ? callback : new PPCallback<Boolean>();

        PPPurchaseStore store = getBillingHelperByStore();
        store.finishPurchase(context, payId, purchaseCallback);
    }

    /**
     * Only onFail is overridden here, so a successful check reaches the wrapped callback
     * unchanged.
     */
    private void requestCheckPurchasePossible(final Activity activity, final String storeInAppId, final boolean isUpgrade, PPCallback<PayPossibleResult> callback) {
        PPPurchaseApi.requestCheckPurchasePossible(storeInAppId, isUpgrade, new PPCallback<PayPossibleResult>(callback) {
            @Override
            public void onFail(final PPException ex) {
                // Timeouts and network errors show a retry dialog: the positive button reruns the
                // whole check with the same arguments and mCallback, and any other button fails
                // with PPCancelException.
                if (ex instanceof PPTimeoutException || ex instanceof PPNetworkException) {

                    PPDialogUtil.makeConfirmWithCancelDialog(activity, activity.getString(R.string.pp_network_error), R.string.pp_btn_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                requestCheckPurchasePossible(activity, storeInAppId, isUpgrade, mCallback);
                            } else {
                                mCallback.onFail(new PPCancelException());
                            }
                        }
                    });
                } else if(ex instanceof PPApiException) {
                    PPApiException apiException = (PPApiException) ex;
                    Map<String, Object> errorParams = apiException.getErrorParams();

                    // The server may name the product type in the error params; it is upper-cased
                    // to match ProductType names, so "consumable" becomes CONSUMABLE. It stays
                    // null when absent or empty, and an unknown name makes valueOf throw
                    // IllegalArgumentException.
                    String productTypeString =  (String)errorParams.get("product_type");
                    ProductType productType;

                    if(TextUtils.isEmpty(productTypeString)) {
                        productType = null;
                    } else {
                        productType =  ProductType.valueOf(productTypeString.toUpperCase());
                    }

                    // For a person-certification error, certification opens with the cert_url the
                    // server sent. After it succeeds, the check reruns with the original callback;
                    // a certification failure goes to mCallback.
                    if (apiException.getResultCode().equals(ErrorCode.API_ERR_NEED_PERSON_CERT.code)) {

                        PPAuth auth = PPAuth.Factory.getInstance();
                        // openPersonCert is called on PPAuthImpl, so the factory instance is cast
                        // to it.
                        PPAuthImpl baseAuth = (PPAuthImpl) auth;

                        baseAuth.openPersonCert(activity, "pay", (String)errorParams.get("cert_url"), null, false,
                                new PPCallbackWrapped<PayPossibleResult, Void>(mCallback) {

                                    @Override
                                    public void onSuccess(Void result) {
                                        requestCheckPurchasePossible(activity, storeInAppId, isUpgrade, mOriginal);
                                    }
                                });
                    } else if (apiException.getResultCode().equals(ErrorCode.API_ERR_PAY_LIMIT_EXCEED.code)) {
                        // Limits arrive as strings, and a missing or empty value becomes 0:
                        // pay_limit "50000" with no remaining_limit gives payLimit 50000 and
                        // remainingLimit 0. A non-numeric string makes Long.valueOf throw
                        // NumberFormatException.
                        String payLimitString = (String) errorParams.get("pay_limit");
                        Long payLimit = TextUtils.isEmpty(payLimitString) ? 0L : Long.valueOf(payLimitString);

                        String remainingLimitString = (String) errorParams.get("remaining_limit");
                        Long remainingLimit = TextUtils.isEmpty(remainingLimitString) ? 0L : Long.valueOf(remainingLimitString);

                        mCallback.onFail(new PPPurchaseException(PPPurchaseConfig.getStore(), apiException.getResultCode(),
                                productType, storeInAppId, apiException.getErrorMessageDetail(), payLimit, remainingLimit));
                    } else {
                        // Any other API code becomes a PPPurchaseException with the server's
                        // result code and detail message, tagged with the configured store.
                        mCallback.onFail(new PPPurchaseException(PPPurchaseConfig.getStore(), apiException.getResultCode(), productType, storeInAppId, apiException.getErrorMessageDetail()));
                    }
                } else {
                    // Exceptions that are neither network nor API errors reach the wrapped
                    // callback unchanged.
                    super.onFail(ex);
                }
            }
        });
    }

    private void requestCheckPurchasePossibleForKakao(final Activity activity, final String storeInAppId, final boolean isUpgrade, final String orderNo, final String additionalInfo, PPCallback<PayPossibleResult> callback) {
        // Calls the check that also takes orderNo and additionalInfo; its error handling matches
        // requestCheckPurchasePossible except that it has no certification case.
        PPPurchaseApi.requestCheckPurchasePossibleForKakao(storeInAppId, isUpgrade, orderNo, additionalInfo, new PPCallback<PayPossibleResult>(callback) {
            @Override
            public void onFail(final PPException ex) {
                if (ex instanceof PPTimeoutException || ex instanceof PPNetworkException) {
                    PPDialogUtil.makeConfirmWithCancelDialog(activity, activity.getString(R.string.pp_network_error), R.string.pp_btn_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // The retry repeats the call with orderNo and additionalInfo too,
                                // and keeps the same callback.
                                requestCheckPurchasePossibleForKakao(activity, storeInAppId, isUpgrade, orderNo, additionalInfo, mCallback);
                            } else {
                                mCallback.onFail(new PPCancelException());
                            }
                        }
                    });
                } else if(ex instanceof PPApiException) {
                    PPApiException apiException = (PPApiException) ex;
                    Map<String, Object> errorParams = apiException.getErrorParams();

                    String productTypeString =  (String)errorParams.get("product_type");
                    ProductType productType;

                    if(TextUtils.isEmpty(productTypeString)) {
                        productType = null;
                    } else {
                        productType =  ProductType.valueOf(productTypeString.toUpperCase());
                    }

                    if (apiException.getResultCode().equals(ErrorCode.API_ERR_PAY_LIMIT_EXCEED.code)) {
                        String payLimitString = (String) errorParams.get("pay_limit");
                        Long payLimit = TextUtils.isEmpty(payLimitString) ? 0L : Long.valueOf(payLimitString);

                        String remainingLimitString = (String) errorParams.get("remaining_limit");
                        Long remainingLimit = TextUtils.isEmpty(remainingLimitString) ? 0L : Long.valueOf(remainingLimitString);

                        mCallback.onFail(new PPPurchaseException(PPPurchaseConfig.getStore(), apiException.getResultCode(),
                                productType, storeInAppId, apiException.getErrorMessageDetail(), payLimit, remainingLimit));
                    } else {
                        mCallback.onFail(new PPPurchaseException(PPPurchaseConfig.getStore(), apiException.getResultCode(), productType, storeInAppId, apiException.getErrorMessageDetail()));
                    }
                } else {
                    super.onFail(ex);
                }
            }
        });
    }

    /**
     * Sets the callback that retryUnfinishedPurchase falls back to when it is given null.
     */
    public void setOnRetryPurchaseListener(PPCallback<List<IAPResult>> retryPurchaseListener) {
        this.retryPurchaseListener = retryPurchaseListener;
    }

    /**
     * A new helper is built on every call, so this class keeps no store state between purchases.
     */
    private PPPurchaseStore getBillingHelperByStore() {
        if(PPStore.TSTORE == PPPurchaseConfig.getStore()) {
            return new PPPurchaseStoreOnestore();
        }
        else {
            return new PPPurchaseStoreGoogle();
        }
    }
}
