/*
 * Turns purchase failures into user-facing errors. For a PPPurchaseException, showErrorDialog
 * looks up a localized message for its result code. If there is a message, it builds a dialog
 * prefixed with the current API server in brackets. If not, it reports the failure to the callback
 * instead. Other exceptions, and an empty message with no callback, go to
 * PPNetworkError.showErrorDialog.
 */
package com.brareno.purchase;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.brareno.R;
import com.brareno.base.PPBaseError;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.network.PPNetwork;
import com.brareno.network.PPNetworkError;
import com.brareno.purchase.exception.PPPurchaseException;
import com.brareno.purchase.exception.model.PayErrorCode;
import com.brareno.purchase.google.model.GoogleErrorCode;
import com.brareno.purchase.model.ProductType;

public class PPPurchaseError {

    public static Dialog showErrorDialog(final Context context, final PPException e, final PPCallback<?> callback) {

        // Returns null when the callback was notified instead of showing a dialog.
        if (e instanceof PPPurchaseException) {
            String message = getErrorToString(context, (PPPurchaseException) e);

            if (!TextUtils.isEmpty(message)) {
                // The server's string form is prefixed in brackets, so message "X" becomes "[" +
                // server + "]X".
                return PPBaseError.makeErrorDialog(context, "[" + PPNetwork.getApiServer() + "]" + message, e, callback);
            } else if (callback != null) {
                callback.onFail(e);
                return null;
            }
        }

        return PPNetworkError.showErrorDialog(context, e, callback);
    }

    public static String getErrorToString(Context context, PPPurchaseException e) {
        // Codes are checked in this order and the first match wins. Because each check calls
        // equals on the known code, a null result code matches none and falls to the last branch.
        if (PayErrorCode.API_ERR_PAY_ITEM_ALREADY_OWNED.code.equals(e.getResultCode())) {
            return context.getString(R.string.pp_pay_error_google_already_owned);
        } else if (PayErrorCode.API_ERR_PAY_VERIFY_TIMEOUT.code.equals(e.getResultCode())) {
            return context.getString(R.string.pp_pay_error_verify_timeout);
        } else if (PayErrorCode.API_ERR_PAY_VERIFY.code.equals(e.getResultCode())) {
            return context.getString(R.string.pp_pay_error_verify);
        } else if (PayErrorCode.API_ERR_PAY_WRONG_MEMBER.code.equals(e.getResultCode())) {
            // Consumable items get their own text. Any other product type, null included, gets the
            // subscription text.
            if (ProductType.CONSUMABLE == e.getProductType()) {
                return context.getString(R.string.pp_pay_error_wrong_member_consumable);
            } else {
                return context.getString(R.string.pp_pay_error_wrong_member_subscription);
            }
        } else if (PayErrorCode.API_ERR_PAY_INVALID_PAY_ID.code.equals(e.getResultCode())) {
            return context.getString(R.string.pp_pay_error_invalid_pay_id);
        } else if (GoogleErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED.code.equals(e.getResultCode())) {
            return context.getString(R.string.pp_pay_error_google_billing_unavailable);
        } else if (GoogleErrorCode.API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE.code.equals(e.getResultCode())) {
            return context.getString(R.string.pp_pay_error_google_item_unavailable);
        } else if (GoogleErrorCode.API_ERR_PAY_GOOGLE_DEVELOPER.code.equals(e.getResultCode())) {
            return context.getString(R.string.pp_pay_error_google_developer_error);
        } else if (GoogleErrorCode.API_ERR_PAY_GOOGLE_ERROR.code.equals(e.getResultCode())) {
            return context.getString(R.string.pp_pay_error_google_error);
        } else if (GoogleErrorCode.API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED.code.equals(e.getResultCode())) {
            return context.getString(R.string.pp_pay_error_google_item_now_owned);
        } else if (GoogleErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN.code.equals(e.getResultCode())) {
            // An unknown Google code shares the generic Google error text.
            return context.getString(R.string.pp_pay_error_google_error);
        } else {
            // Falls back to the exception's own message. If that is empty, showErrorDialog shows
            // no purchase dialog.
            return e.getErrorMsg();
        }
    }
}
