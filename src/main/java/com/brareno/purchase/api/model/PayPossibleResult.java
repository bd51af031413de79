/*
 * Result of a purchase-possibility check. Its product type has no setter, so only code in this
 * package can assign it.
 */
package com.brareno.purchase.api.model;

import com.brareno.purchase.model.ProductType;

/**
 * 결제 가능 여부를 체크 한 결과
 * 
 */
public class PayPossibleResult {

    ProductType productType;

    public ProductType getProductType() {
        return productType;
    }

    @Override
    public String toString() {
        return "PayPossibleResult [productType=" + productType + "]";
    }
}
