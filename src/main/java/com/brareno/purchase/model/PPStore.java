package com.brareno.purchase.model;

/**
 * The market the app sells through (PPPurchaseConfig.setStore). The ordinal is public API through
 * setStore(int), so GOOGLEPLAY stays first.
 */
public enum PPStore {
    GOOGLEPLAY,
    TSTORE
}
