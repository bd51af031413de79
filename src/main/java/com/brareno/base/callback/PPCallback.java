package com.brareno.base.callback;

import com.brareno.base.exception.PPException;

/**
 * Result callback of every SDK call. Each method forwards to the wrapped callback (mCallback) when
 * there is one, and does nothing otherwise, so a subclass overrides only what it handles.
 */
public class PPCallback<Result> {

    protected PPCallback<Result> mCallback;

    public PPCallback() {
        this(null);
    }

    public PPCallback(PPCallback<Result> callback) {
        mCallback = callback;
    }

    public void onPrepare() {
        if (mCallback != null) {
            mCallback.onPrepare();
        }
    }

    public void onComplete() {
        if (mCallback != null) {
            mCallback.onComplete();
        }
    }

    public void onSuccess(Result result) {
        if (mCallback != null) {
            mCallback.onSuccess(result);
        }
    }

    public void onFail(PPException e) {
        if (mCallback != null) {
            mCallback.onFail(e);
        }
    }
}
