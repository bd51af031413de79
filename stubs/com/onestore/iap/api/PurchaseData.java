// Stand-in for ONE store in-app purchase (not the real library): only what PPPurchaseStoreOnestore calls.
// One purchase as ONE store reports it: the transaction id (txid) and the store's signed receipt.
package com.onestore.iap.api;

public final class PurchaseData {

    private final String productId;
    private final String productType;
    private final String txid;
    private final String receipt;
    private final String developerPayload;
    private final long purchaseTime;

    PurchaseData(String productId, String productType, String txid, String receipt, String developerPayload, long purchaseTime) {
        this.productId = productId;
        this.productType = productType;
        this.txid = txid;
        this.receipt = receipt;
        this.developerPayload = developerPayload;
        this.purchaseTime = purchaseTime;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTxid() {
        return txid;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
