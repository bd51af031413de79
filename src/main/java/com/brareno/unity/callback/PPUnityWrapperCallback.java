/*
 * Forwards outcomes exactly as PPUnityCallback does, but first calls finish on the Activity given
 * to the constructor, for success and failure alike, and only then sends the Unity message.
 */
package com.brareno.unity.callback;

import android.app.Activity;

import com.brareno.base.exception.PPException;

public class PPUnityWrapperCallback<Result> extends PPUnityCallback<Result> {
    private final Activity activity;

    public PPUnityWrapperCallback(Activity activity, String reqID) {
        super(reqID);
        this.activity = activity;
    }

    public PPUnityWrapperCallback(Activity activity, String reqID, String gameObjectName) {
        super(reqID, gameObjectName);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result value) {
        activity.finish();
        super.onSuccess(value);
    }

    @Override
    public void onFail(PPException e) {
        activity.finish();
        super.onFail(e);
    }
}
