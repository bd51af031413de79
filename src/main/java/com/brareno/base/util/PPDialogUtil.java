/*
 * Builds and shows confirm dialogs, with every overload funnelling into the seven-argument
 * makeConfirmWithCancelDialog. A zero title, button text or cancel text means "use the default".
 * The dialog is skipped when the hosting Activity is going away, and the click listener is then
 * called as if the user had dismissed it.
 */
package com.brareno.base.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;

import com.brareno.R;
import com.brareno.base.dialog.PPConfirmDialog;

public class PPDialogUtil {

    public static void disableBackKey(Dialog dialog) {
        dialog.setCancelable(false);
    }

    public static PPConfirmDialog makeConfirmDialog(Context context, String message) {
        return makeConfirmDialog(context, message, null);
    }

    public static PPConfirmDialog makeConfirmDialog(Context context, int title, String message) {
        return PPDialogUtil.makeConfirmDialog(context, title, message, null);
    }

    public static PPConfirmDialog makeConfirmDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        return makeConfirmDialog(context, 0, message, listener);
    }

    public static PPConfirmDialog makeConfirmDialog(Context context, int titleResId, String message, DialogInterface.OnClickListener listener) {
        return makeConfirmWithCancelDialog(context, titleResId, message, 0, listener);
    }

    public static PPConfirmDialog makeConfirmWithCancelDialog(Context context, String message, int okTextResId, DialogInterface.OnClickListener listener) {
        return makeConfirmWithCancelDialog(context, 0, message, okTextResId, listener);
    }

    public static PPConfirmDialog makeConfirmWithCancelDialog(Context context, int titleResId, String message, int okTextResId, final DialogInterface.OnClickListener clickListener) {
        return makeConfirmWithCancelDialog(context, titleResId, message, Gravity.CENTER, okTextResId, 0, clickListener);
    }

    public static PPConfirmDialog makeConfirmWithCancelDialog(Context context, String message, final int okTextResId, final int cancelTextResId, final DialogInterface.OnClickListener clickListener) {
        return makeConfirmWithCancelDialog(context, 0, message, Gravity.CENTER, okTextResId, cancelTextResId, clickListener);
    }

    /**
     * An okTextId of 0 gives one button; any other value gives two. With one button, a nonzero
     * cancelTextId is used as its label, so (ok=0, cancel=R.string.x) shows a single button
     * labelled x. Back-key or outside cancel is sent to the listener as BUTTON_POSITIVE for one
     * button, or BUTTON_NEGATIVE for two.
     */
    public static PPConfirmDialog makeConfirmWithCancelDialog(Context context, int titleId, String message, int messageGravity, final int okTextId, final int cancelTextId, final DialogInterface.OnClickListener clickListener) {
        PPConfirmDialog dialog = new PPConfirmDialog(context);
        dialog.setTitle(titleId);
        dialog.setMessage(message);
        dialog.setMessageGravity(messageGravity);
        if (okTextId == 0) {
            // With no OK text the single button falls back to cancelTextId, then to the default
            // confirm label.
            dialog.setPositiveButtonText(cancelTextId == 0 ? R.string.pp_btn_confirm : cancelTextId);
        } else {
            dialog.setPositiveButtonText(okTextId);
            dialog.setNegativeButtonText(cancelTextId == 0 ? R.string.pp_btn_cancel : cancelTextId);
        }
        dialog.setOnClickListener(clickListener);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (clickListener != null) {
                    // Cancelling is mapped to the only button, or to the negative one, so the
                    // listener always gets a defined button code.
                    int which = (okTextId == 0) ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
                    clickListener.onClick(dialog, which);
                }
            }
        });
        // 안드로이드 4.2.0 이상 에서는 dialog.show 하기 전 activity 가 destroy 상태인지를 확인해야 한다.
        // 아니면 ` View not attached to window manager ` 에러 남
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            // isDestroyed is only queried on API 17 and later; on older releases only isFinishing
            // is checked.
            if (activity.isFinishing()
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                if (clickListener != null) {
                    int which = (okTextId == 0) ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
                    // The listener still receives the cancel-equivalent button, but with a null
                    // DialogInterface, so listeners must not dereference it. The returned dialog
                    // was never shown.
                    clickListener.onClick(null, which);
                }
                return dialog;
            }
        }

        dialog.show();

        return dialog;
    }
}
