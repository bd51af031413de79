/*
 * Chooses which error dialog to show. A PPApiException whose result code maps to a member-specific
 * message gets that message through PPBaseError.makeErrorDialog, and every other exception is
 * handed to PPNetworkError.showErrorDialog.
 */
package com.brareno.member;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.brareno.R;
import com.brareno.base.PPBaseError;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.network.PPNetworkError;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;

public class PPMemberError {
    /**
     * 일반적인 에러 메시지를 표시한다.
     */
    public static Dialog showErrorDialog(Context context, PPException e) {
        // Passes a null callback.
        return showErrorDialog(context, e, null);
    }

    public static Dialog showErrorDialog(Context context, PPException e, PPCallback<?> callback) {
        if (e instanceof PPApiException) {
            String error = getErrorToString(context, (PPApiException)e);
            // Falls back to the network error dialog when no member-specific string was found.
            if(!TextUtils.isEmpty(error)) return PPBaseError.makeErrorDialog(context, error, e, callback);
        }
        return PPNetworkError.showErrorDialog(context, e, callback);
    }

    private static String getErrorToString(Context context, PPApiException e){

        final String errorCode = e.getResultCode();

        String errorString = null;

        // Only the access-token auth error code maps to a string resource. Any other code leaves
        // the result null.
        if(errorCode.equals(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code)){
            errorString = context.getString(R.string.pp_auth_error_auth_member);
        }

        return errorString;
    }

}
