/*
 * Serializable holder for the outcome of one in-app purchase, exposing its package-private fields
 * through read-only getters. The only setter and the only derived getter concern the product type,
 * which is stored as a raw string and mapped to and from the ProductType enum. Everything else is
 * returned as stored.
 */
package com.brareno.purchase.api.model;

import com.brareno.purchase.model.ProductType;

import java.io.Serializable;

/**
 *  
 * Result of an in-app purchase.
 *
 */
public class IAPResult implements Serializable {

    String orderId;
    String productId;
    /**
     * Raw type string. Only "subs" is read back as a subscription.
     */
    String productType;
    String payId;
    String developerPayload;
    String userPayload;
    String purchaseToken;
    String googlePurchaseToken;
    long time;
    boolean result;
    boolean isEffected;
    boolean isCanceled;
    boolean error;
    long wrongMember;

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getPayId() {
        return payId;
    }

    /**
     * Any value other than "subs", including null or "inapp", yields CONSUMABLE.
     */
    public ProductType getProductType() {
        if ("subs".equals(productType)) {
            return ProductType.SUBSCRIPTION;
        }
        return ProductType.CONSUMABLE;
    }

    /**
     * Any type other than SUBSCRIPTION, null included, is written as "inapp", so reading it back
     * gives CONSUMABLE.
     */
    public void setProductType(ProductType type) {
        productType = type == ProductType.SUBSCRIPTION ? "subs" : "inapp";
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getUserPayload() {
        return userPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
    
    public String getGooglePurchaseToken() {
        return googlePurchaseToken;
    }

    public long getTime() {
        return time;
    }
    
    public long getWrongMember(){
        return wrongMember;
    }
    public boolean getResult() {
        return result;
    }

    public boolean getIsEffected() {
        return isEffected;
    }

    public boolean isCanceled() {
        return isCanceled;
    }
    
    public boolean isError(){
        return error;
    }

    @Override
    public String toString() {
        // The error and wrongMember fields are not included in this text.
        return "GoogleIAPResult{orderId='" + orderId + "', productId='" + productId + "', productType='" + productType
            + "', payId='" + payId + "', developerPayload='" + developerPayload + "', userPayload='" + userPayload
                + "', purchaseToken='" + purchaseToken + "', googlePurchaseToken='" + googlePurchaseToken
                + "', time=" + time + ", result=" + result + ", isEffected=" + isEffected + ", isCanceled="
                + isCanceled + "}";
    }
}
