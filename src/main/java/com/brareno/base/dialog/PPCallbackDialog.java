/*
 * Wraps a callback with a loading dialog that is shown on prepare and dismissed on complete.
 * Cancelling the dialog cancels the attached AsyncTask, whose later failure is then dropped. With
 * no task, it reports a PPCancelException instead.
 */
package com.brareno.base.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;

public class PPCallbackDialog<Result> extends PPCallback<Result> implements DialogInterface.OnCancelListener {

    private final PPLoadDialog loadDialog;
    private AsyncTask<?, ?, ?> task;

    public PPCallbackDialog(Context context, PPCallback<Result> original) {
        super(original);

        loadDialog = new PPLoadDialog(context);
        loadDialog.setOnCancelListener(this);
    }

    /**
     * Must be set before the user can cancel, or a cancel is reported as PPCancelException instead
     * of stopping the task.
     */
    public void setTask(AsyncTask<?, ?, ?> task) {
        this.task = task;
    }

    @Override
    public void onPrepare() {
        // The isShowing checks keep repeated prepare or complete calls from showing or dismissing
        // the dialog twice.
        if (!loadDialog.isShowing()) {
            loadDialog.show();
        }

        super.onPrepare();
    }

    @Override
    public void onComplete() {
        if (loadDialog.isShowing()) {
            loadDialog.dismiss();
        }

        super.onComplete();
    }

    @Override
    public void onFail(PPException exception) {
        // Once the task is cancelled its failure is swallowed. Without a task every failure is
        // forwarded.
        if (task == null || !task.isCancelled()) {
            super.onFail(exception);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (task != null) {
            task.cancel(true);
        } else {
            super.onFail(new PPCancelException());
        }
    }

}
