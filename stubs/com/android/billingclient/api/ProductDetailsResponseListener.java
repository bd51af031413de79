// Stand-in for Google Play Billing (not the real library): only what PPPurchaseStoreGoogle calls.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, java.util.List<ProductDetails> productDetailsList);
}
