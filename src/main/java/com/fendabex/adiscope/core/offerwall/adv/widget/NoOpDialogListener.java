/*
 * Implements both DialogListener callbacks with empty bodies, so showing or dismissing a dialog
 * that holds it triggers nothing.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.app.DialogFragment;

import com.fendabex.adiscope.core.offerwall.adv.history.dialog.listener.DialogListener;

/**
 * A no-op dialog listener dummy implementation
 */
public class NoOpDialogListener implements DialogListener {

    @Override
    public void onDialogShown(DialogFragment dialog) {
    }

    @Override
    public void onDialogDismissed(DialogFragment dialog) {
    }
}
