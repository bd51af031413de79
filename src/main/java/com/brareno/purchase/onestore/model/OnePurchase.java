/*
 * Carries one store purchase: product type, item id, transaction ids, user payload, receipt, a
 * timestamp and a member id, all set once in the constructor. It also has two mutable fields,
 * privateKey and hash, which stay null until their setters run.
 */
package com.brareno.purchase.onestore.model;

import com.brareno.purchase.model.ProductType;

public class OnePurchase {



    private final ProductType productType;

    /**
     * Application item ID
     */
    private final String inappId;

    private final String tid;

    private final String userPayload;

    private final String txid;

    private final String receipt;

    private final long currentTime;

    private final long memberId;

    /**
     * privateKey can be written through its setter but has no getter in this class.
     */
    private String privateKey;

    /**
     * hash is not a constructor argument, so getHash returns null until setHash has been called.
     */
    private String hash;


    public OnePurchase(ProductType productType, String inappId, String tid, String userPayload, String txid, String receipt, long currentTime, long memberId) {
        this.productType = productType;
        this.inappId = inappId;
        this.tid = tid;
        this.userPayload = userPayload;
        this.txid = txid;
        this.receipt = receipt;
        this.currentTime = currentTime;
        this.memberId = memberId;
    }

    public ProductType getProductType() {
        return productType;
    }

    public String getInappId() {
        return inappId;
    }

    public String getTid() {
        return tid;
    }

    public String getUserPayload() {
        return userPayload;
    }

    public String getTxid() {
        return txid;
    }

    public String getReceipt() {
        return receipt;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getHash() {
        return hash;
    }
}
