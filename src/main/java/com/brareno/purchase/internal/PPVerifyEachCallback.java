/*
 * Takes the list of results the server returned for a batch of purchases and runs the store's
 * verify on every entry at once. Each per-entry callback, whether it passes or fails, counts down
 * a shared counter. The callback that brings the counter to zero hands the collected passing
 * results to the wrapped callback through onOriginalSuccess.
 */
package com.brareno.purchase.internal;

import android.content.Context;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.purchase.api.model.IAPResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Callback of a store's list verification (unfinished purchases): checks each IAPResult the server
 * returned with the store's verify and hands on the ones that pass; the others are logged and left
 * out.
 */
public class PPVerifyEachCallback extends PPCallbackWrapped<List<IAPResult>, List<IAPResult>> {
    private static PPLogger logger = PPLoggerFactory.getLogger(PPVerifyEachCallback.class);

    private final PPPurchaseStore<?> store;
    private final Context context;

    public PPVerifyEachCallback(PPPurchaseStore<?> store, Context context, PPCallback<List<IAPResult>> callback) {
        super(callback);
        this.store = store;
        this.context = context;
    }

    @Override
    public void onSuccess(List<IAPResult> results) {
        final List<IAPResult> verified = new ArrayList<>();
        // With nothing to verify, no per-entry callback would ever reach zero, so the empty list
        // is delivered at once.
        if (results == null || results.isEmpty()) {
            onOriginalSuccess(verified);
            return;
        }
        // A one-element array lets the anonymous callbacks decrement a shared count; with 3
        // results it goes 3, 2, 1, 0, and the third completion delivers the list. Entries are
        // added in completion order, not input order.
        final int[] left = {results.size()};
        for (final IAPResult iapResult : results) {
            store.verify(context, iapResult, new PPCallback<Void>() {
                @Override
                public void onSuccess(Void value) {
                    verified.add(iapResult);
                    next();
                }

                @Override
                public void onFail(PPException e) {
                    logger.d("retry verify failed : %s, %s", iapResult.getProductId(), e.getMessage());
                    next();
                }

                private void next() {
                    // A failed entry also counts down, so one rejection never blocks delivery of
                    // the others.
                    if (--left[0] == 0) {
                        onOriginalSuccess(verified);
                    }
                }
            });
        }
    }
}
