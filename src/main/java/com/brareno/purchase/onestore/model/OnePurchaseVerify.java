package com.brareno.purchase.onestore.model;

import com.brareno.purchase.model.ProductType;

/**
 * One ONE store purchase as sent to the server's verify call. Built from OnePurchase, whose tid is
 * the pay id the server issued with the payload.
 */
public class OnePurchaseVerify {

    private final String payId;
    private final long payDt;
    private final String inappId;
    private final ProductType useType;
    private final String txId;
    private final String receipt;

    public OnePurchaseVerify(OnePurchase purchase) {
        this.payId = purchase.getTid();
        this.payDt = purchase.getCurrentTime();
        this.inappId = purchase.getInappId();
        this.useType = purchase.getProductType();
        this.txId = purchase.getTxid();
        this.receipt = purchase.getReceipt();
    }

    public String getPayId() {
        return payId;
    }

    public long getPayDt() {
        return payDt;
    }

    public String getInappId() {
        return inappId;
    }

    public ProductType getUseType() {
        return useType;
    }

    public String getTxId() {
        return txId;
    }

    public String getReceipt() {
        return receipt;
    }
}
