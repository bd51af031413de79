/*
 * Carries out ONE store purchases on top of PurchaseClient. payment launches the store's purchase
 * flow, and requestVerify sends purchases to the server through PPPurchaseOnestoreApi and then
 * runs the base class's verify. finishPurchase consumes the owned purchase whose developer payload
 * equals the pay id. Both queryInventory methods read what the store still holds through
 * queryPurchases, which asks for one-time products and then for subscriptions. A new
 * PurchaseClient built with the configured ONE store app id serves each operation, and toException
 * turns every store IapResult error into a PPException.
 */
package com.brareno.purchase.onestore;

import android.app.Activity;
import android.content.Context;

import com.brareno.auth.PPAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.member.api.model.Member;
import com.brareno.purchase.PPPurchaseConfig;
import com.brareno.purchase.api.model.IAPRequest;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.exception.PPPurchaseException;
import com.brareno.purchase.exception.model.PayErrorCode;
import com.brareno.purchase.google.model.GoogleErrorCode;
import com.brareno.purchase.internal.PPPurchaseStore;
import com.brareno.purchase.internal.PPVerifyEachCallback;
import com.brareno.purchase.model.PPStore;
import com.brareno.purchase.model.ProductType;
import com.brareno.purchase.onestore.api.PPPurchaseOnestoreApi;
import com.brareno.purchase.onestore.model.OnePurchase;
import com.brareno.purchase.onestore.model.OnePurchaseVerify;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ONE store helper. The server's tid (= pay id) goes into the store purchase as its developer
 * payload and comes back as OnePurchase's tid. There is no ONE store finish call on the server:
 * finishing consumes the store's purchase.
 */
public class PPPurchaseStoreOnestore extends PPPurchaseStore<OnePurchase> {

    private static PPLogger logger = PPLoggerFactory.getLogger(PPPurchaseStoreOnestore.class);

    public PPPurchaseStoreOnestore() {
        // TSTORE is the store identity the base class is given for ONE store.
        super(PPStore.TSTORE);
    }

    private static ProductType toProductType(String storeType) {
        // The constant's equals is called, so a null store type is not AUTO. Only AUTO maps to
        // SUBSCRIPTION, and INAPP, null or any other value maps to CONSUMABLE.
        return PurchaseClient.ProductType.AUTO.equals(storeType) ? ProductType.SUBSCRIPTION : ProductType.CONSUMABLE;
    }

    /**
     * Maps a ONE store result onto the purchase errors (the store codes PPPurchaseError knows); a
     * user cancel is a PPCancelException.
     */
    private static PPException toException(IapResult result, ProductType productType, String inappId) {
        // Only the generic failures choose a GoogleErrorCode here. A cancel and an already-owned
        // item return their own exception directly, and the default branch covers every other
        // IapResult.
        GoogleErrorCode code;
        switch (result) {
            case RESULT_USER_CANCELED:
                return new PPCancelException("Payment cancel");
            case RESULT_ITEM_ALREADY_OWNED:
                return new PPPurchaseException(PPStore.TSTORE, PayErrorCode.API_ERR_PAY_ITEM_ALREADY_OWNED.code, productType, inappId, result.getDescription());
            case RESULT_SERVICE_UNAVAILABLE:
            case RESULT_BILLING_UNAVAILABLE:
                code = GoogleErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED;
                break;
            case RESULT_ITEM_UNAVAILABLE:
                code = GoogleErrorCode.API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE;
                break;
            case RESULT_DEVELOPER_ERROR:
                code = GoogleErrorCode.API_ERR_PAY_GOOGLE_DEVELOPER;
                break;
            case RESULT_ITEM_NOT_OWNED:
                code = GoogleErrorCode.API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED;
                break;
            case RESULT_ERROR:
                code = GoogleErrorCode.API_ERR_PAY_GOOGLE_ERROR;
                break;
            default:
                code = GoogleErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN;
                break;
        }
        // productType and inappId are null when the failure comes from a purchase query rather
        // than a specific product.
        return new PPPurchaseException(PPStore.TSTORE, code.code, productType, inappId, result.getDescription());
    }

    private static long getMemberId() {
        Member member = PPAuth.Factory.getInstance().getLoginMember();
        // 0 stands for no logged-in member.
        return member == null ? 0 : member.getMemberId();
    }

    private static OnePurchase toOnePurchase(PurchaseData data, String userPayload) {
        // The developer payload fills the tid slot. userPayload is null for queried purchases, and
        // only payment supplies the request's payload.
        return new OnePurchase(toProductType(data.getProductType()), data.getProductId(), data.getDeveloperPayload(), userPayload,
                data.getTxid(), data.getReceipt(), data.getPurchaseTime(), getMemberId());
    }

    private PurchaseClient newClient(Context context) {
        return new PurchaseClient(context, PPPurchaseConfig.getOnestoreAppId());
    }

    /**
     * Every unconsumed purchase the store holds, one-time products first.
     */
    private void queryPurchases(Context context, final PPCallback<List<PurchaseData>> callback) {
        // A single client serves both queries so the second runs from the first one's success.
        final PurchaseClient client = newClient(context);
        final List<PurchaseData> owned = new ArrayList<>();
        // The subscription query starts only after the one-time query succeeds, which fixes the
        // order of the list. A failure in either query fails the whole call, and one-time results
        // already gathered are dropped.
        client.queryPurchasesAsync(PurchaseClient.ProductType.INAPP, new PurchaseClient.QueryPurchaseListener() {
            @Override
            public void onSuccess(List<PurchaseData> inapps, String productType) {
                owned.addAll(inapps);
                client.queryPurchasesAsync(PurchaseClient.ProductType.AUTO, new PurchaseClient.QueryPurchaseListener() {
                    @Override
                    public void onSuccess(List<PurchaseData> autos, String productType) {
                        owned.addAll(autos);
                        callback.onSuccess(owned);
                    }

                    @Override
                    public void onError(IapResult result) {
                        callback.onFail(toException(result, null, null));
                    }
                });
            }

            @Override
            public void onError(IapResult result) {
                callback.onFail(toException(result, null, null));
            }
        });
    }

    @Override
    public void finishPurchase(final Context context, final String payId, PPCallback<Boolean> callback) {
        // payId must be non-null, since equals is called on it for each purchase.
        queryPurchases(context, new PPCallbackWrapped<Boolean, List<PurchaseData>>(callback) {
            @Override
            public void onSuccess(List<PurchaseData> purchases) {
                for (PurchaseData data : purchases) {
                    if (!payId.equals(data.getDeveloperPayload())) {
                        continue;
                    }
                    // break skips the consume, so the method falls through to the trailing
                    // success.
                    if (PurchaseClient.ProductType.AUTO.equals(data.getProductType())) {
                        // Subscriptions stay with the store; nothing to consume.
                        break;
                    }
                    final ProductType productType = toProductType(data.getProductType());
                    final String inappId = data.getProductId();
                    // A fresh client performs the consume, because the query's client is not
                    // reachable here.
                    newClient(context).consumeAsync(data, new PurchaseClient.ConsumeListener() {
                        @Override
                        public void onSuccess(PurchaseData purchaseData) {
                            onOriginalSuccess(true);
                        }

                        @Override
                        public void onError(IapResult result) {
                            // The product type and id captured before the call let the error name
                            // the purchase.
                            onFail(toException(result, productType, inappId));
                        }
                    });
                    // The consume listener reports the result, so returning here keeps the
                    // trailing success from firing a second time.
                    return;
                }
                // Already consumed, or a subscription.
                onOriginalSuccess(true);
            }
        });
    }

    @Override
    protected void queryInventory(Context context, final String storeInAppId, PPCallback<OnePurchase> callback) {
        queryPurchases(context, new PPCallbackWrapped<OnePurchase, List<PurchaseData>>(callback) {
            @Override
            public void onSuccess(List<PurchaseData> purchases) {
                for (PurchaseData data : purchases) {
                    // The first owned purchase whose store product id matches wins.
                    if (storeInAppId.equals(data.getProductId())) {
                        onOriginalSuccess(toOnePurchase(data, null));
                        return;
                    }
                }
                // null means the store holds no unconsumed purchase of that product.
                onOriginalSuccess(null);
            }
        });
    }

    @Override
    protected void queryInventory(Context context, PPCallback<List<OnePurchase>> callback) {
        queryPurchases(context, new PPCallbackWrapped<List<OnePurchase>, List<PurchaseData>>(callback) {
            @Override
            public void onSuccess(List<PurchaseData> purchases) {
                // Every owned purchase, one-time or subscription, is converted and none is
                // filtered out.
                List<OnePurchase> unfinished = new ArrayList<>();
                for (PurchaseData data : purchases) {
                    unfinished.add(toOnePurchase(data, null));
                }
                onOriginalSuccess(unfinished);
            }
        });
    }

    @Override
    protected void payment(Activity activity, final IAPRequest info, final PPCallback<OnePurchase> callback) {
        // Only the request's product type "subs" is launched as a subscription. Any other value,
        // including null, is launched as a one-time product.
        final String storeType = "subs".equals(info.getProductType()) ? PurchaseClient.ProductType.AUTO : PurchaseClient.ProductType.INAPP;
        // The tid given as developer payload is the value finishPurchase later matches against
        // payId.
        newClient(activity).launchPurchaseFlowAsync(activity, info.getProductId(), storeType, info.getTid(), new PurchaseClient.PurchaseFlowListener() {
            @Override
            public void onSuccess(PurchaseData purchaseData) {
                // The user payload comes from the request because the store's purchase data holds
                // only the developer payload.
                callback.onSuccess(toOnePurchase(purchaseData, info.getUserPayload()));
            }

            @Override
            public void onError(IapResult result) {
                // The error's product type is derived from the store type chosen above, so it
                // agrees with what was launched.
                callback.onFail(toException(result, toProductType(storeType), info.getProductId()));
            }
        });
    }

    @Override
    protected void requestDeveloperPayload(Activity activity, String storeInAppId, String userPayload, PPCallback<IAPRequest> callback) {
        // The server, not the store, issues the IAPRequest that holds the tid for payment.
        PPPurchaseOnestoreApi.requestIapPayload(storeInAppId, userPayload, callback);
    }

    @Override
    protected void requestVerify(final Context context, final OnePurchase result, PPCallback<IAPResult> callback) {
        // A single purchase goes through the same list endpoint as a one-element list.
        PPPurchaseOnestoreApi.requestVerify(PPPurchaseConfig.getOnestoreAppId(), Collections.singletonList(new OnePurchaseVerify(result)),
                new PPCallbackWrapped<IAPResult, List<IAPResult>>(callback) {
                    @Override
                    public void onSuccess(List<IAPResult> results) {
                        // An empty or null answer counts as a failed verification, and the error
                        // code's name becomes the message.
                        if (results == null || results.isEmpty()) {
                            onFail(new PPPurchaseException(PPStore.TSTORE, PayErrorCode.API_ERR_PAY_VERIFY.code, result.getProductType(),
                                    result.getInappId(), PayErrorCode.API_ERR_PAY_VERIFY.name()));
                            return;
                        }
                        // Only the first result is used, as one purchase was sent.
                        final IAPResult iapResult = results.get(0);
                        // Wrapping mOriginal sends a failed store check straight to the caller.
                        // Success replaces verify's Void with the server's IAPResult.
                        verify(context, iapResult, new PPCallbackWrapped<IAPResult, Void>(mOriginal) {
                            @Override
                            public void onSuccess(Void value) {
                                onOriginalSuccess(iapResult);
                            }
                        });
                    }
                });
    }

    /**
     * Verifies all purchases in one request and reports the ones that pass; the others are logged
     * and left out.
     */
    @Override
    protected void requestVerify(final Context context, List<OnePurchase> resultList, PPCallback<List<IAPResult>> callback) {
        // Every purchase goes to the server in one request. PPVerifyEachCallback then runs the
        // store check on each returned result and delivers only those that pass.
        List<OnePurchaseVerify> items = new ArrayList<>();
        for (OnePurchase purchase : resultList) {
            items.add(new OnePurchaseVerify(purchase));
        }
        PPPurchaseOnestoreApi.requestVerify(PPPurchaseConfig.getOnestoreAppId(), items, new PPVerifyEachCallback(this, context, callback));
    }
}
