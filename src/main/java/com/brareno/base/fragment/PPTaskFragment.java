/*
 * Base fragment that runs an AsyncTask supplied by the subclass and reports its outcome. onCreate
 * wraps the fragment's onPrepare, onComplete, onSuccess and onFail hooks in a PPCallbackDialog.
 * onTaskLoad then gives that dialog the task from getTask. Success returns the result to the host
 * activity and finishes it; failure shows an error dialog and leaves the screen open.
 */
package com.brareno.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.exception.PPException;
import com.brareno.network.PPNetworkError;

import java.io.Serializable;

public abstract class PPTaskFragment<Result> extends PPFragment {

    /**
     * Kept so that onTaskLoad makes no new task while the previous one is pending or running.
     */
    private AsyncTask<?, ?, ?> task;
    protected PPCallbackDialog<Result> ppCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run first: the superclass sets context, which the dialog below receives.
        super.onCreate(savedInstanceState);

        ppCallback = new PPCallbackDialog<Result>(context, new PPCallback<Result>() {

            public void onPrepare() { PPTaskFragment.this.onPrepare(); }

            public void onComplete() {
                PPTaskFragment.this.onComplete();
            }

            @Override
            public void onSuccess(Result result) { PPTaskFragment.this.onSuccess(result); }

            @Override
            public void onFail(PPException e) {
                PPTaskFragment.this.onFail(e);
            }
        });
    }

    protected abstract AsyncTask<?, ?, ?> getTask();

    protected void onPrepare() {}

    protected void onComplete() {}

    protected void onTaskLoad() {
        // A new task is made only when none exists or the last one has FINISHED. Otherwise the
        // call does nothing.
        if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
            task = getTask();
            ppCallback.setTask(task);
        }
    }

    protected void onSuccess(Result obj) {
        // The result goes to the host activity under "value". A non-null result that is not
        // Serializable makes this cast throw ClassCastException.
        setResult(Activity.RESULT_OK, new Intent().putExtra("value", (Serializable) obj));
        finish();
    }

    protected void onFail(PPException e) {
        // Overrides PPFragment.onFail, so a failed task does not set a result or finish the
        // activity.
        PPNetworkError.showErrorDialog(context, e);
    }

}
