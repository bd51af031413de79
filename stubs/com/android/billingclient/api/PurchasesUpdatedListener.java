// Stand-in for Google Play Billing (not the real library): only what PPPurchaseStoreGoogle calls.
package com.android.billingclient.api;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, java.util.List<Purchase> purchases);
}
