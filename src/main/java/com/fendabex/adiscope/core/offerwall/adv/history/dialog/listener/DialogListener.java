package com.fendabex.adiscope.core.offerwall.adv.history.dialog.listener;

import android.app.DialogFragment;

/**
 * Told when a ConfirmDialog appears and when it goes away.
 */
public interface DialogListener {
    void onDialogShown(DialogFragment dialog);

    void onDialogDismissed(DialogFragment dialog);
}
