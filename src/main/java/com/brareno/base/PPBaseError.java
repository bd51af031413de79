/*
 * Turns a PPException into a confirmation dialog and reports the failure to an optional callback
 * when the dialog's button is clicked. The message comes either from a string resource
 * (pp_base_error by default) or is passed in directly. Cancellation exceptions skip the dialog
 * entirely.
 */
package com.brareno.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.util.PPDialogUtil;

public class PPBaseError {

    public static Dialog showErrorDialog(Context context, PPException e) {

        return showErrorDialog(context, e, null);
    }

    public static Dialog showErrorDialog(Context context, PPException e, final PPCallback<?> callback) {

        return makeErrorDialog(context, R.string.pp_base_error, e, callback);
    }

    public static Dialog makeErrorDialog(Context context, int resid, final PPException e, final PPCallback<?> callback) {

        String message = context.getString(resid);

        return makeErrorDialog(context, message, e, callback);
    }

    public static Dialog makeErrorDialog(Context context, String message, final PPException e, final PPCallback<?> callback) {

        // A cancel is reported to the callback at once and no dialog is built, so callers get null
        // back and must check for it.
        if (e instanceof PPCancelException) {
            if (callback != null) {
                callback.onFail(e);
            }

            return null;
        }

        // The callback gets onFail only from this click listener, so nothing is reported until the
        // button is pressed.
        return PPDialogUtil.makeConfirmDialog(context, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onFail(e);
                }
            }
        });
    }

}
