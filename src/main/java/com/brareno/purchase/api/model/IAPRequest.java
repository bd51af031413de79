package com.brareno.purchase.api.model;

import java.io.Serializable;

/**
 * Payload the server issues before a store payment (market/onestore .../payload). The store
 * purchase carries developerPayload and tid back, so the server can match the store's report to
 * this request; tid is also the pay id of the payment.
 */
public class IAPRequest implements Serializable {

    String tid;
    String productId;
    /**
     * "inapp" or "subs", as in IAPResult.
     */
    String productType;
    String developerPayload;
    String userPayload;

    public String getTid() {
        return tid;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getUserPayload() {
        return userPayload;
    }

    @Override
    public String toString() {
        return "IAPRequest{tid='" + tid + "', productId='" + productId + "', productType='" + productType
                + "', developerPayload='" + developerPayload + "', userPayload='" + userPayload + "'}";
    }
}
