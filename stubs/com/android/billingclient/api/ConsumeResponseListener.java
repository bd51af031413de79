// Stand-in for Google Play Billing (not the real library): only what PPPurchaseStoreGoogle calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
