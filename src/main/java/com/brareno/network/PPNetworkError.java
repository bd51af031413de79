/*
 * Picks the error dialog for a failed request. An API error that carries a detail message shows
 * that message. Timeouts and network errors show the generic network error string, and anything
 * else goes to PPBaseError.showErrorDialog.
 */
package com.brareno.network;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.brareno.R;
import com.brareno.base.PPBaseError;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPTimeoutException;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.PPNetworkException;

public class PPNetworkError  {

    public static Dialog showErrorDialog(Context context, PPException e) {
        return showErrorDialog(context, e, null);
    }

    public static Dialog showErrorDialog(Context context, PPException e, PPCallback<?> callback) {
        if (e instanceof PPApiException) {
            PPApiException apiException = (PPApiException) e;
            if (!TextUtils.isEmpty(apiException.getErrorMessageDetail())) {
                return PPBaseError.makeErrorDialog(context, apiException.getErrorMessageDetail(), e, callback);
            }
        }

        // An API error whose detail is empty falls through to this check and the ones after it.
        if (e instanceof PPTimeoutException || e instanceof PPNetworkException) {
            return PPBaseError.makeErrorDialog(context, R.string.pp_network_error, e, callback);
        }

        return PPBaseError.showErrorDialog(context, e, callback);
    }
}
