/*
 * Purchase failure that carries a store, a result code and optional details about the product and
 * the failure. Each constructor passes the same fixed code to PPException. The two longest
 * constructors first call the five-argument one, then add either the wrong-member value or the
 * pay-limit pair, never both. getErrorValue extends the superclass JSON with these details.
 */
package com.brareno.purchase.exception;

import com.google.gson.JsonObject;
import com.brareno.base.exception.PPException;
import com.brareno.purchase.model.PPStore;
import com.brareno.purchase.model.ProductType;

import java.io.Serializable;

/**
 * 구매시 발생한 에러에 대한 정보를 가지고 있는 클래스
 * 
 */
public class PPPurchaseException extends PPException implements Serializable {
    
    /**
     * Shared by every instance, so mResultCode, not this code, tells purchase failures apart.
     */
    private static final int PP_ERROR_CODE_PAYMENT = 400;

    private PPStore mStore;

    private final String mResultCode;

    private ProductType mProductType;
    private String mInAppId;
    private String mWrongMember;
    /**
     * Boxed Long, so null can mean "not supplied" instead of zero.
     */
    private Long mPayLimit;
    private Long mPayRemainingAmount;
    
    /**
     * Leaves product type, in-app id and all extra fields null, so getErrorValue adds only
     * result_code and, if set, store.
     */
    public PPPurchaseException(PPStore store, String resultCode) {
        super(PP_ERROR_CODE_PAYMENT);
        
        this.mStore = store;
        this.mResultCode = resultCode;
    }
    
    public PPPurchaseException(PPStore store, String resultCode, ProductType productType, String inAppId, String message) {
        super(PP_ERROR_CODE_PAYMENT, message);

        this.mStore = store;
        this.mResultCode = resultCode;
        mProductType = productType;
        mInAppId = inAppId;
    }

    public PPPurchaseException(PPStore store, String resultCode, ProductType productType, String inAppId,
        String message, String wrongMember) {
        this(store, resultCode, productType, inAppId, message);
        mWrongMember = wrongMember;
    }

    public PPPurchaseException(PPStore store, String resultCode, ProductType productType, String inAppId,
        String message, Long payLimit, Long payRemainingAmount) {
        this(store, resultCode, productType, inAppId, message);
        mPayLimit = payLimit;
        mPayRemainingAmount = payRemainingAmount;
    }
    
    @Override
    public JsonObject getErrorValue() {
        JsonObject obj = super.getErrorValue();
        // Added even when mResultCode is null, unlike the optional fields below.
        obj.addProperty("result_code", mResultCode);

        // Each optional key appears only when its field is non-null. For example, built with
        // payLimit 1000 and payRemainingAmount 200, the object gains pay_limit 1000 and
        // pay_remaining_amount 200 but no wrong_member.
        if (mStore != null) {
            obj.addProperty("store", mStore.name());
        }
        if (mProductType != null) {
            obj.addProperty("product_type", mProductType.getName());
        }
        if (mInAppId != null) {
            obj.addProperty("inapp_id", mInAppId);
        }
        if (mPayLimit != null) {
            obj.addProperty("pay_limit", mPayLimit);
        }
        if (mPayRemainingAmount != null) {
            obj.addProperty("pay_remaining_amount", mPayRemainingAmount);
        }
        if (mWrongMember != null) {
            obj.addProperty("wrong_member", mWrongMember);
        }
        return obj;
    }

    /**
     * 구매의 원인이 된 Store를 반환합니다.
     * 
     * @return Store
     */
    public PPStore getStore() {
        return mStore;
    }

    /**
     * 구매한 상품의 ProductType을 반환합니다.
     * 
     * @return ProductType
     */
    public ProductType getProductType() {
        return mProductType;
    }

    /**
     * 구매한 아이템의 in-app ID를 반환합니다.
     * 
     * @return in-app ID
     */
    public String getInAppId() {
        return mInAppId;
    }

    public String getResultCode() {
        return mResultCode;
    }
}
