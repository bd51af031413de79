/*
 * Adapts a callback of one result type into a callback of another, passing each lifecycle call
 * through to the original when it is not null.
 */
package com.brareno.base.callback;

import com.brareno.base.exception.PPException;

public class PPCallbackWrapped<Original, Wrapped> extends PPCallback<Wrapped> {

    protected final PPCallback<Original> mOriginal;

    public PPCallbackWrapped(PPCallback<Original> original) {
        this.mOriginal = original;
    }

    @Override
    public void onPrepare() {
        if (mOriginal != null) {
            mOriginal.onPrepare();
        }
    }

    @Override
    public void onComplete() {
        if (mOriginal != null) {
            mOriginal.onComplete();
        }
    }

    @Override
    public void onSuccess(Wrapped value) {
        // The Wrapped value is dropped here and the original receives null; a converted result
        // reaches it only through onOriginalSuccess.
        onOriginalSuccess(null);
    }

    public void onOriginalSuccess(Original value) {
        if (mOriginal != null) {
            mOriginal.onSuccess(value);
        }
    }

    @Override
    public void onFail(PPException exception) {
        if (mOriginal != null) {
            mOriginal.onFail(exception);
        }
    }
}
