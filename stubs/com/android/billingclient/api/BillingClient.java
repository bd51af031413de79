// Stand-in for Google Play Billing (not the real library): only what PPPurchaseStoreGoogle calls.
// There is no Play Store here, so nobody pays: a billing flow ends USER_CANCELED. Only a test can
// act as the paying user, by assigning paymentHook (null otherwise). Purchases the flow delivers
// stay owned on this "device" until consumed, and are recorded in StoreLedger as Play's own record.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brareno.stub.StoreLedger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** The paying user, for tests only. */
    public interface PaymentHook {
        /**
         * Returns the purchase fields the user paid for (e.g. orderId), or null to cancel. The store
         * adds productId, purchaseToken, time, state and the obfuscated ids itself.
         */
        JSONObject pay(String productId, String productType) throws Exception;
    }

    /** Null unless a test assigns it; with null, every billing flow is cancelled (unpaid). */
    public static volatile PaymentHook paymentHook;

    /** Owned (unconsumed) purchases: token -> {type, json}. */
    private static final Map<String, String[]> OWNED = Collections.synchronizedMap(new LinkedHashMap<String, String[]>());

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pending;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pending = true;
            return this;
        }

        public BillingClient build() {
            if (context == null || listener == null || !pending) {
                throw new IllegalArgumentException("context, listener and pending purchases are required");
            }
            return new BillingClient(context.getApplicationContext(), listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // The client is ready at once, before the setup callback runs, whereas Play Billing
        // connects to its service asynchronously; this stub never calls
        // onBillingServiceDisconnected.
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        if (!ready) {
            main.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), new ArrayList<Purchase>()));
            return;
        }
        final List<Purchase> purchases = new ArrayList<>();
        synchronized (OWNED) {
            for (String[] owned : OWNED.values()) {
                if (owned[0].equals(params.productType)) {
                    try {
                        purchases.add(new Purchase(owned[1], ""));
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    /** Describes each product asked for; subscriptions get one offer. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> details = new ArrayList<>();
        // Every product asked for is described, whether or not it exists, while Play returns
        // details only for products set up for the app.
        for (QueryProductDetailsParams.Product p : params.products) {
            List<ProductDetails.SubscriptionOfferDetails> offers = null;
            if (ProductType.SUBS.equals(p.productType)) {
                // Offer tokens are the product id with a prefix, so they never match tokens Play
                // issues.
                offers = Collections.singletonList(new ProductDetails.SubscriptionOfferDetails("offer:" + p.productId));
            }
            details.add(new ProductDetails(p.productId, p.productType, offers));
        }
        final int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        main.post(() -> responseListener.onProductDetailsResponse(result(code, ""), code == BillingResponseCode.OK ? details : new ArrayList<ProductDetails>()));
    }

    /** Starts the payment; its outcome goes to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        if (activity == null || params.productDetailsParams.size() != 1) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "one product and an activity are required");
        }
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParams.get(0);
        final String productId = item.productDetails.getProductId();
        final String type = item.productDetails.getProductType();
        if (ProductType.SUBS.equals(type) && item.offerToken == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "offer token required for subscriptions");
        }
        synchronized (OWNED) {
            for (String[] owned : OWNED.values()) {
                try {
                    if (new Purchase(owned[1], "").getProducts().contains(productId)) {
                        return result(BillingResponseCode.ITEM_ALREADY_OWNED, "already owned");
                    }
                } catch (Exception ignored) {
                }
            }
        }

        int code = BillingResponseCode.USER_CANCELED;
        Purchase purchase = null;
        String message = "user canceled";
        PaymentHook hook = paymentHook;
        try {
            // The hook runs on the caller's thread inside launchBillingFlow, where Play shows its
            // purchase screen and reports later.
            JSONObject paid = hook == null ? null : hook.pay(productId, type);
            if (paid != null) {
                String token = UUID.randomUUID().toString();
                if (!paid.has("orderId")) {
                    paid.put("orderId", "GPA." + UUID.randomUUID());
                }
                paid.put("packageName", context.getPackageName());
                paid.put("productId", productId);
                paid.put("productIds", new JSONArray().put(productId));
                paid.put("purchaseTime", System.currentTimeMillis());
                // Always 0, which Purchase reads as PURCHASED; Play can also deliver pending
                // purchases, which this stub never does.
                paid.put("purchaseState", 0);
                paid.put("purchaseToken", token);
                paid.put("quantity", 1);
                paid.put("acknowledged", false);
                if (params.obfuscatedAccountId != null) {
                    paid.put("obfuscatedAccountId", params.obfuscatedAccountId);
                }
                if (params.obfuscatedProfileId != null) {
                    paid.put("obfuscatedProfileId", params.obfuscatedProfileId);
                }
                String json = paid.toString();
                purchase = new Purchase(json, "");
                OWNED.put(token, new String[]{type, json});
                StoreLedger.record(StoreLedger.GOOGLEPLAY, token, json);
                code = BillingResponseCode.OK;
                message = "";
            }
        } catch (Exception e) {
            code = BillingResponseCode.ERROR;
            message = String.valueOf(e);
        }
        final BillingResult outcome = result(code, message);
        final List<Purchase> purchases = purchase == null ? null : Collections.singletonList(purchase);
        main.post(() -> listener.onPurchasesUpdated(outcome, purchases));
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        // Neither consume nor acknowledge checks the connection, unlike Play Billing, which
        // answers SERVICE_DISCONNECTED when the client is not ready.
        final String token = params.purchaseToken;
        final int code = OWNED.remove(token) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> responseListener.onConsumeResponse(result(code, ""), token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        // Unacknowledged purchases stay owned here indefinitely, whereas Play refunds purchases
        // left unacknowledged for three days.
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (OWNED) {
            String[] owned = OWNED.get(params.purchaseToken);
            if (owned != null) {
                try {
                    owned[1] = new JSONObject(owned[1]).put("acknowledged", true).toString();
                    code = BillingResponseCode.OK;
                } catch (Exception e) {
                    code = BillingResponseCode.ERROR;
                }
            }
        }
        final int c = code;
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result(c, "")));
    }
}
