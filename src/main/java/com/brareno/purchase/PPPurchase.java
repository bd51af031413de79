/*
 * Public entry point for in-app purchases. It starts a purchase for a store item, finishes a paid
 * purchase by its pay id, and retries unfinished purchases, each result going to a callback. The
 * purchase overloads differ only in how many of isFirstPay, the user payload and the CI fields
 * they take. Factory hands out one shared PPPurchaseImpl.
 */
package com.brareno.purchase;

import android.app.Activity;
import android.content.Context;

import com.brareno.base.callback.PPCallback;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.internal.PPPurchaseImpl;

import java.util.List;

public interface PPPurchase {

    /**
     * Purchase item
     */
    void purchase(final Activity activity, final String storeInAppId, final PPCallback<IAPResult> callback);

    /**
     * Purchase item
     */
    void purchase(final Activity activity, final String storeInAppId, final boolean isFirstPay, final PPCallback<IAPResult> callback);

    /**
     * Purchase item
     */
    void purchase(final Activity activity, final String storeInAppId, final boolean isFirstPay, final String userPayload, final PPCallback<IAPResult> callback);

    /**
     * Purchase item, sending the member's CI with the purchase possibility check
     */
    void purchase(final Activity activity, final String storeInAppId, final boolean isFirstPay, final String userPayload, final String ci, final String ciIssueDate, final PPCallback<IAPResult> callback);

    /**
     * Finish In App Payment
     */
    void finishPurchase(final Context context, final String payId, final PPCallback<Boolean> callback);

    /**
     * Retry unfinished payment
     */
    void retryUnfinishedPurchase(final Context context, final PPCallback<List<IAPResult>> callback);

    class Factory {

        /**
         * volatile is needed for the double-checked locking below, so that other threads see a
         * fully built instance.
         */
        private volatile static PPPurchase instance;

        /**
         * Created lazily. The outer check skips the lock once the instance exists. The inner check
         * stops two threads that both saw null from each creating one.
         */
        public static PPPurchase getInstance() {
            if (instance == null) {
                synchronized (PPPurchase.class) {
                    if (instance == null) {
                        instance = new PPPurchaseImpl();
                    }
                }
            }

            return instance;
        }
    }
}
