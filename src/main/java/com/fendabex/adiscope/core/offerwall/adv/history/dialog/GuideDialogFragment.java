/*
 * Inflates the guide layout without a window title and wires its confirm and cancel buttons to the
 * listener set by setListener(). The listener is optional: with none set, both buttons simply
 * close the dialog.
 */
package com.fendabex.adiscope.core.offerwall.adv.history.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.fendabex.adiscope.util.ResId;

/**
 * The offerwall's first-use guide: how rewards are earned, with confirm and cancel buttons. Each
 * button closes the dialog and then tells the listener.
 */
public class GuideDialogFragment extends DialogFragment {

    private DialogListeners.Listener listener;

    public static GuideDialogFragment create() {
        return new GuideDialogFragment();
    }

    public void setListener(DialogListeners.Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when the fragment is embedded instead of shown as a dialog. When a
        // dialog exists, the title feature must be requested before its content is attached.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_dialog_guide"), container, false);
        view.findViewById(ResId.getId(getActivity(), "btn_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener runs while the dialog is already closing, so
                // it can open another screen or dialog without this one in the way.
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onConfirm(GuideDialogFragment.this);
                }
            }
        });
        view.findViewById(ResId.getId(getActivity(), "btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses the same order as confirm: close the dialog, then notify through
                // onCancel().
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onCancel(GuideDialogFragment.this);
                }
            }
        });
        return view;
    }
}
