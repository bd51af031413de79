// Stand-in for ONE store in-app purchase (not the real library): only what PPPurchaseStoreOnestore calls.
// There is no ONE store app here, so nobody pays: a purchase flow ends RESULT_USER_CANCELED. Only a
// test can act as the paying user, by assigning paymentHook (null otherwise). Delivered purchases
// stay unconsumed on this "device" until consumed, and are recorded in StoreLedger (txid -> receipt
// data) as ONE store's own record.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.brareno.stub.StoreLedger;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PurchaseClient {

    public @interface ProductType {
        String INAPP = "inapp";
        String AUTO = "auto";
    }

    /** The paying user, for tests only. */
    public interface PaymentHook {
        /** Returns extra purchase fields (may be empty) when the user pays, or null to cancel. */
        JSONObject pay(String productId, String productType) throws Exception;
    }

    /** Null unless a test assigns it; with null, every purchase flow is cancelled (unpaid). */
    public static volatile PaymentHook paymentHook;

    public interface PurchaseFlowListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);
    }

    public interface QueryPurchaseListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);

        void onError(IapResult result);
    }

    public interface ConsumeListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);
    }

    /** Unconsumed purchases by txid. */
    private static final Map<String, PurchaseData> OWNED = Collections.synchronizedMap(new LinkedHashMap<String, PurchaseData>());

    private final String appId;
    private final Handler main = new Handler(Looper.getMainLooper());

    public PurchaseClient(Context context, String appId) {
        this.appId = appId;
    }

    public void launchPurchaseFlowAsync(Activity activity, final String productId, final String productType,
                                        final String developerPayload, final PurchaseFlowListener listener) {
        if (activity == null || appId == null || appId.isEmpty() || productId == null) {
            main.post(() -> listener.onError(IapResult.RESULT_DEVELOPER_ERROR));
            return;
        }
        synchronized (OWNED) {
            for (PurchaseData owned : OWNED.values()) {
                if (owned.getProductId().equals(productId)) {
                    main.post(() -> listener.onError(IapResult.RESULT_ITEM_ALREADY_OWNED));
                    return;
                }
            }
        }
        PaymentHook hook = paymentHook;
        JSONObject paid;
        try {
            paid = hook == null ? null : hook.pay(productId, productType);
        } catch (Exception e) {
            main.post(() -> listener.onError(IapResult.RESULT_ERROR));
            return;
        }
        if (paid == null) {
            main.post(() -> listener.onError(IapResult.RESULT_USER_CANCELED));
            return;
        }
        try {
            String txid = "TX" + UUID.randomUUID().toString().replace("-", "");
            long time = System.currentTimeMillis();
            paid.put("txid", txid);
            paid.put("appId", appId);
            paid.put("productId", productId);
            paid.put("productType", productType);
            paid.put("developerPayload", developerPayload);
            paid.put("purchaseTime", time);
            String receipt = Base64.encodeToString(paid.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            final PurchaseData data = new PurchaseData(productId, productType, txid, receipt, developerPayload, time);
            OWNED.put(txid, data);
            StoreLedger.record(StoreLedger.ONESTORE, txid, paid.put("receipt", receipt).toString());
            main.post(() -> listener.onSuccess(data));
        } catch (Exception e) {
            main.post(() -> listener.onError(IapResult.RESULT_ERROR));
        }
    }

    public void queryPurchasesAsync(final String productType, final QueryPurchaseListener listener) {
        final List<PurchaseData> list = new ArrayList<>();
        synchronized (OWNED) {
            for (PurchaseData owned : OWNED.values()) {
                if (owned.getProductType().equals(productType)) {
                    list.add(owned);
                }
            }
        }
        main.post(() -> listener.onSuccess(list, productType));
    }

    public void consumeAsync(final PurchaseData purchaseData, final ConsumeListener listener) {
        if (OWNED.remove(purchaseData.getTxid()) != null) {
            main.post(() -> listener.onSuccess(purchaseData));
        } else {
            main.post(() -> listener.onError(IapResult.RESULT_ITEM_NOT_OWNED));
        }
    }
}
