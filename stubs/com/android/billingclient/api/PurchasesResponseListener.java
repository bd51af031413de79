// Stand-in for Google Play Billing (not the real library): only what PPPurchaseStoreGoogle calls.
package com.android.billingclient.api;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, java.util.List<Purchase> purchases);
}
