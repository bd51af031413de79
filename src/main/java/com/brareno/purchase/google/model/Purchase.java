/*
 * Wraps the billing library's Purchase, built from its JSON and signature, and adds the SKU type
 * the caller passes, readable through getSkuType.
 */
package com.brareno.purchase.google.model;

import androidx.annotation.NonNull;

import org.json.JSONException;

public class Purchase extends com.android.billingclient.api.Purchase {

    private final String skuType;

    public Purchase(@NonNull String jsonPurchaseInfo, @NonNull String signature, String skuType) throws JSONException {
        super(jsonPurchaseInfo, signature);
        this.skuType = skuType;
    }

    public String getSkuType() {
        return skuType;
    }
}
