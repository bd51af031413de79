package com.fendabex.adiscope.core.offerwall.adv.history.dialog;

import android.app.DialogFragment;

/**
 * Listener types of the offerwall dialogs.
 */
public class DialogListeners {

    /**
     * Told which of the two buttons closed the dialog.
     */
    public interface Listener {
        void onConfirm(DialogFragment dialog);

        void onCancel(DialogFragment dialog);
    }
}
