/*
 * Implements the Google Play side of PPPurchaseStore. connect keeps one BillingClient,
 * queryPurchases lists completed purchases, and payment looks up the product and launches the
 * billing flow. The shared PurchasesUpdatedListener delivers that flow's result to the callback
 * held in paymentCallback. Server calls for the payload, verification and finishing go through
 * PPPurchaseGoogleApi, and finishPurchase then consumes or acknowledges the matching store
 * purchase. paymentCallback and paymentRequest are the state shared between payment and the
 * listener, so only one payment is tracked at a time, and a new payment replaces the stored
 * callback.
 */
package com.brareno.purchase.google;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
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
import com.brareno.purchase.google.api.PPPurchaseGoogleApi;
import com.brareno.purchase.google.model.GoogleErrorCode;
import com.brareno.purchase.google.model.Purchase;
import com.brareno.purchase.internal.PPPurchaseStore;
import com.brareno.purchase.internal.PPVerifyEachCallback;
import com.brareno.purchase.model.PPStore;
import com.brareno.purchase.model.ProductType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play store helper on the Play Billing library. The server's developer payload goes into
 * the purchase as obfuscatedAccountId and the tid (= pay id) as obfuscatedProfileId, so the server
 * can match Play's report to its payload and finishPurchase can find the purchase by pay id.
 */
public class PPPurchaseStoreGoogle extends PPPurchaseStore<Purchase> {

    private static PPLogger logger = PPLoggerFactory.getLogger(PPPurchaseStoreGoogle.class);

    /**
     * Reused while ready; connect builds a new one when it is missing or not ready.
     */
    private BillingClient billingClient;

    /**
     * The running payment; PurchasesUpdatedListener reports its outcome.
     */
    private PPCallback<Purchase> paymentCallback;
    /**
     * Request of the running payment; the listener reads its product id and type to pick the
     * matching purchase.
     */
    private IAPRequest paymentRequest;

    public PPPurchaseStoreGoogle() {
        super(PPStore.GOOGLEPLAY);
    }

    private static ProductType toProductType(String skuType) {
        // Anything but subs, including null or inapp, counts as a consumable.
        return BillingClient.ProductType.SUBS.equals(skuType) ? ProductType.SUBSCRIPTION : ProductType.CONSUMABLE;
    }

    /**
     * Maps a billing response onto the purchase errors; a user cancel is a PPCancelException.
     */
    private static PPException toException(BillingResult result, String skuType, String storeInAppId) {
        // Set by the cases that fall through to the generic exception; the two early returns build
        // their own types.
        GoogleErrorCode code;
        switch (result.getResponseCode()) {
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return new PPCancelException("Payment cancel");
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return new PPPurchaseException(PPStore.GOOGLEPLAY, PayErrorCode.API_ERR_PAY_ITEM_ALREADY_OWNED.code,
                        toProductType(skuType), storeInAppId, result.getDebugMessage());
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                code = GoogleErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED;
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                code = GoogleErrorCode.API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE;
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                code = GoogleErrorCode.API_ERR_PAY_GOOGLE_DEVELOPER;
                break;
            case BillingClient.BillingResponseCode.ERROR:
                code = GoogleErrorCode.API_ERR_PAY_GOOGLE_ERROR;
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                code = GoogleErrorCode.API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED;
                break;
            default:
                code = GoogleErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN;
                break;
        }
        // A null skuType, as passed from connect or the purchase queries, leaves the product type
        // null instead of defaulting to consumable. The message is the error name followed by
        // Play's debug text.
        return new PPPurchaseException(PPStore.GOOGLEPLAY, code.code, skuType == null ? null : toProductType(skuType),
                storeInAppId, code.name() + " " + result.getDebugMessage());
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
            // The pending payment is taken and cleared first, so a result is delivered once; a
            // later update without a payment is only logged.
            PPCallback<Purchase> callback = paymentCallback;
            IAPRequest request = paymentRequest;
            paymentCallback = null;
            paymentRequest = null;
            if (callback == null) {
                logger.d("onPurchasesUpdated without a payment : %d", billingResult.getResponseCode());
                return;
            }

            // Maps the request's product type to the Play constant; anything but subs is inapp.
            String skuType = BillingClient.ProductType.SUBS.equals(request.getProductType()) ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
            // A cancel, a failure and a missing list all go through toException with the requested
            // product.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
                callback.onFail(toException(billingResult, skuType, request.getProductId()));
                return;
            }
            for (com.android.billingclient.api.Purchase purchase : purchases) {
                // Purchases of other products in the same update are skipped; only the requested
                // product is reported.
                if (!purchase.getProducts().contains(request.getProductId())) {
                    continue;
                }
                // A pending purchase is reported as an async-in-progress failure, not as a
                // success.
                if (purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PENDING) {
                    // Paid later (e.g. cash at a store): it comes back through retryUnfinishedPurchase.
                    callback.onFail(new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_ASYNC_IN_PROGRESS.code,
                            toProductType(skuType), request.getProductId(), GoogleErrorCode.API_ERR_PAY_GOOGLE_ASYNC_IN_PROGRESS.name()));
                    return;
                }
                try {
                    // The wrapper is built from the original JSON and signature, which the server
                    // later verifies; a parse failure becomes a generic Google error.
                    callback.onSuccess(new Purchase(purchase.getOriginalJson(), purchase.getSignature(), skuType));
                } catch (JSONException e) {
                    callback.onFail(new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_ERROR.code,
                            toProductType(skuType), request.getProductId(), e.getMessage()));
                }
                return;
            }
            // An OK result with no purchase for the requested product is treated as not owned.
            callback.onFail(new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED.code,
                    toProductType(skuType), request.getProductId(), GoogleErrorCode.API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED.name()));
        }
    };

    private void connect(Context context, final PPCallback<BillingClient> callback) {
        // A ready client is reused without a new connection.
        if (billingClient != null && billingClient.isReady()) {
            callback.onSuccess(billingClient);
            return;
        }
        // Every new client gets the shared purchasesUpdatedListener, so flow results always reach
        // paymentCallback; pending purchases are enabled, which is why the listener has to handle
        // the PENDING state.
        billingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    callback.onSuccess(billingClient);
                } else {
                    // Setup failures have no product, so the product type and id stay null.
                    callback.onFail(toException(billingResult, null, null));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; the next connect call finds the client not ready and builds a new
                // one.
                logger.d("billing service disconnected");
            }
        });
    }

    /**
     * Every purchased (not pending) purchase the store holds, one-time products first.
     */
    private void queryPurchases(Context context, PPCallback<List<Purchase>> callback) {
        connect(context, new PPCallbackWrapped<List<Purchase>, BillingClient>(callback) {
            @Override
            public void onSuccess(final BillingClient client) {
                // Filled by the inapp query first, then by the subs query, which runs only after
                // the first one succeeds.
                final List<Purchase> owned = new ArrayList<>();
                client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult inappResult, List<com.android.billingclient.api.Purchase> inapps) {
                        if (inappResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            // onFail here belongs to the wrapper, so the caller receives the
                            // failure and the subs query is never started.
                            onFail(toException(inappResult, null, null));
                            return;
                        }
                        addPurchased(owned, inapps, BillingClient.ProductType.INAPP);
                        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult subsResult, List<com.android.billingclient.api.Purchase> subs) {
                                if (subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    onFail(toException(subsResult, null, null));
                                    return;
                                }
                                addPurchased(owned, subs, BillingClient.ProductType.SUBS);
                                // The merged list reaches the original callback only after both
                                // queries succeed.
                                onOriginalSuccess(owned);
                            }
                        });
                    }
                });
            }
        });
    }

    private static void addPurchased(List<Purchase> into, List<com.android.billingclient.api.Purchase> purchases, String skuType) {
        for (com.android.billingclient.api.Purchase purchase : purchases) {
            // Pending and other states are left out, so only completed payments reach verification
            // or finishing.
            if (purchase.getPurchaseState() != com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            try {
                // The query's product type is stored with each purchase; finishPurchase later uses
                // it to choose between consume and acknowledge.
                into.add(new Purchase(purchase.getOriginalJson(), purchase.getSignature(), skuType));
            } catch (JSONException e) {
                // A purchase that fails to parse is logged and dropped; the rest are kept.
                logger.e("purchase parse error : %s", e.getMessage());
            }
        }
    }

    private static String getPayId(Purchase purchase) {
        AccountIdentifiers ids = purchase.getAccountIdentifiers();
        // The profile id was set to the request's tid when the flow was launched, so it is the pay
        // id; purchases made without one give null.
        return ids == null ? null : ids.getObfuscatedProfileId();
    }

    @Override
    public void finishPurchase(final Context context, final String payId, PPCallback<Boolean> callback) {
        // The server goes first: the store purchase is consumed or acknowledged only after the
        // server reports the payment finished. A server failure therefore leaves the purchase in
        // the store, where queryInventory still finds it.
        PPPurchaseGoogleApi.requestFinishV3(payId, new PPCallbackWrapped<Boolean, Boolean>(callback) {
            @Override
            public void onSuccess(final Boolean finished) {
                // A false or null answer is passed through unchanged and the store is not touched.
                if (!Boolean.TRUE.equals(finished)) {
                    onOriginalSuccess(finished);
                    return;
                }
                // The server has the payment finished: consume (one-time) or acknowledge
                // (subscription) the store's purchase with this pay id.
                queryPurchases(context, new PPCallbackWrapped<Boolean, List<Purchase>>(mOriginal) {
                    @Override
                    public void onSuccess(List<Purchase> purchases) {
                        for (final Purchase purchase : purchases) {
                            // payId is the receiver of equals, so a purchase without a profile id
                            // simply does not match; payId itself must not be null.
                            if (!payId.equals(getPayId(purchase))) {
                                continue;
                            }
                            if (BillingClient.ProductType.SUBS.equals(purchase.getSkuType())) {
                                // An already acknowledged subscription needs nothing more: break
                                // leaves the loop and the caller gets true.
                                if (purchase.isAcknowledged()) {
                                    break;
                                }
                                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                                        new AcknowledgePurchaseResponseListener() {
                                            @Override
                                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                done(billingResult, purchase);
                                            }
                                        });
                            } else {
                                // One-time products are consumed, which also lets them be bought
                                // again.
                                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                                        new ConsumeResponseListener() {
                                            @Override
                                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                                done(billingResult, purchase);
                                            }
                                        });
                            }
                            // done answers the callback, so the loop stops at the first match.
                            return;
                        }
                        // Nothing left in the store (already consumed): the server's answer stands.
                        onOriginalSuccess(true);
                    }

                    private void done(BillingResult billingResult, Purchase purchase) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            onOriginalSuccess(true);
                        } else {
                            // The failure names the purchase's first product, or no product when
                            // the purchase lists none.
                            onFail(toException(billingResult, purchase.getSkuType(), purchase.getProducts().isEmpty() ? null : purchase.getProducts().get(0)));
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void queryInventory(Context context, final String storeInAppId, PPCallback<Purchase> callback) {
        queryPurchases(context, new PPCallbackWrapped<Purchase, List<Purchase>>(callback) {
            @Override
            public void onSuccess(List<Purchase> purchases) {
                // The first completed purchase containing the product is returned; finding none is
                // a success with null, not a failure.
                for (Purchase purchase : purchases) {
                    if (purchase.getProducts().contains(storeInAppId)) {
                        onOriginalSuccess(purchase);
                        return;
                    }
                }
                onOriginalSuccess(null);
            }
        });
    }

    /**
     * Unfinished purchases: unconsumed one-time products and unacknowledged subscriptions.
     */
    @Override
    protected void queryInventory(Context context, PPCallback<List<Purchase>> callback) {
        queryPurchases(context, new PPCallbackWrapped<List<Purchase>, List<Purchase>>(callback) {
            @Override
            public void onSuccess(List<Purchase> purchases) {
                List<Purchase> unfinished = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    // A one-time product counts as unfinished whenever it is listed, since
                    // consumed ones are no longer returned by the query; a subscription counts
                    // only until it is acknowledged.
                    if (!BillingClient.ProductType.SUBS.equals(purchase.getSkuType()) || !purchase.isAcknowledged()) {
                        unfinished.add(purchase);
                    }
                }
                onOriginalSuccess(unfinished);
            }
        });
    }

    @Override
    protected void payment(final Activity activity, final IAPRequest info, final PPCallback<Purchase> callback) {
        // Same mapping the listener uses, so the flow and its result agree on the product type.
        final String skuType = BillingClient.ProductType.SUBS.equals(info.getProductType()) ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
        connect(activity, new PPCallbackWrapped<Purchase, BillingClient>(callback) {
            @Override
            public void onSuccess(final BillingClient client) {
                QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(info.getProductId()).setProductType(skuType).build();
                client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(product)).build(),
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> details) {
                                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    onFail(toException(billingResult, skuType, info.getProductId()));
                                    return;
                                }
                                if (details == null || details.isEmpty()) {
                                    // An OK answer without details means Play does not know this
                                    // product id for this type.
                                    onFail(new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE.code,
                                            toProductType(skuType), info.getProductId(), GoogleErrorCode.API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE.name()));
                                    return;
                                }
                                ProductDetails productDetails = details.get(0);
                                BillingFlowParams.ProductDetailsParams.Builder item = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
                                // Subscriptions need an offer token, and the first offer is taken;
                                // one-time products have no offer list and skip this step.
                                if (productDetails.getSubscriptionOfferDetails() != null && !productDetails.getSubscriptionOfferDetails().isEmpty()) {
                                    item.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
                                }
                                BillingFlowParams params = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(Collections.singletonList(item.build()))
                                        .setObfuscatedAccountId(info.getDeveloperPayload())
                                        .setObfuscatedProfileId(info.getTid())
                                        .build();

                                // Stored before launching because the listener can be called as
                                // soon as the flow is shown; the result arrives there, not here.
                                paymentCallback = callback;
                                paymentRequest = info;
                                BillingResult launch = client.launchBillingFlow(activity, params);
                                // If the flow did not start, the stored state is cleared, so a
                                // later listener call is not taken for this payment.
                                if (launch.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    paymentCallback = null;
                                    paymentRequest = null;
                                    onFail(toException(launch, skuType, info.getProductId()));
                                }
                            }
                        });
            }
        });
    }

    @Override
    protected void requestDeveloperPayload(Activity activity, String storeInAppId, String userPayload, PPCallback<IAPRequest> callback) {
        // The server issues the IAPRequest that payment later uses; only the product id and user
        // payload are sent.
        PPPurchaseGoogleApi.requestIapPayloadV3(storeInAppId, userPayload, callback);
    }

    @Override
    protected void requestVerify(final Context context, Purchase result, PPCallback<IAPResult> callback) {
        // The purchase's original JSON is sent as signedData.
        PPPurchaseGoogleApi.requestVerifyV3(result.getOriginalJson(), new PPCallbackWrapped<IAPResult, List<IAPResult>>(callback) {
            @Override
            public void onSuccess(List<IAPResult> results) {
                // An empty answer counts as a verify failure.
                if (results == null || results.isEmpty()) {
                    onFail(new PPPurchaseException(PPStore.GOOGLEPLAY, PayErrorCode.API_ERR_PAY_VERIFY.code));
                    return;
                }
                final IAPResult iapResult = results.get(0);
                // The first result goes through the base class's verify, and the caller gets that
                // IAPResult only when it passes.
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
     * Verifies all purchases in one request (signedData is then a JSON array) and reports the ones
     * that pass; the others are logged and left out.
     */
    @Override
    protected void requestVerify(final Context context, List<Purchase> resultList, PPCallback<List<IAPResult>> callback) {
        JSONArray signedData = new JSONArray();
        for (Purchase purchase : resultList) {
            try {
                // Purchases whose JSON fails to parse are logged and left out of the request.
                signedData.put(new JSONObject(purchase.getOriginalJson()));
            } catch (JSONException e) {
                logger.e("purchase parse error : %s", e.getMessage());
            }
        }
        PPPurchaseGoogleApi.requestVerifyV3(signedData.toString(), new PPVerifyEachCallback(this, context, callback));
    }
}
