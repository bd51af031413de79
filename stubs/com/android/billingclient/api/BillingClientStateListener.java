// Stand-in for Google Play Billing (not the real library): only what PPPurchaseStoreGoogle calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
