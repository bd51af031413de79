/*
 * Builds a message dialog whose whole content lives in the fragment arguments. newInstance() fills
 * them, setMessage() and prepare() edit them, and onCreateView() reads them once to set up the
 * views. Both buttons only dismiss the dialog. The listener hears of it through onStart(), once
 * per instance for the shown event, and through onDismiss() on each dismissal.
 */
package com.fendabex.adiscope.core.offerwall.adv.history.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendabex.adiscope.core.offerwall.adv.history.dialog.listener.DialogListener;
import com.fendabex.adiscope.util.ResId;

/**
 * A message dialog: icon, title, explanation and one button, or two when isDouble. prepare() adds
 * a "don't show for 3 days" check box, read back with isChecked(). Empty button texts fall back to
 * "OK" and "Cancel"; an empty icon name shows no icon.
 */
public class ConfirmDialog extends DialogFragment {

    private DialogListener listener;
    private CheckBox checkBox;
    /**
     * This keeps onDialogShown() to a single call, since onStart() runs again each time the dialog
     * returns to the foreground.
     */
    private boolean shownNotified;

    public static ConfirmDialog newInstance(String iconDrawableName, String title, String explain, boolean isDouble, String posMsg, String negMsg) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("icon", iconDrawableName);
        args.putString("title", title);
        args.putString("explain", explain);
        args.putBoolean("isDouble", isDouble);
        args.putString("posMsg", posMsg);
        args.putString("negMsg", negMsg);
        dialog.setArguments(args);
        return dialog;
    }

    public void setMessage(String message) {
        // This takes effect only if called before the view is created, because onCreateView()
        // reads the arguments once.
        getArguments().putString("explain", message);
    }

    public void prepare() {
        // Like setMessage(), this must come before the view is created. The flag is what
        // onCreateView() checks to show the check box.
        getArguments().putBoolean("checkable", true);
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        // This returns false until the view has been created, and also when the box was never made
        // visible.
        return checkBox != null && checkBox.isChecked();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        Bundle args = getArguments();
        View view = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_dialog_confirm"), container, false);

        ImageView icon = view.findViewById(ResId.getId(getActivity(), "iv_icon"));
        // An empty name skips the lookup. A name that resolves to id 0 also hides the icon, so a
        // missing drawable leaves no blank space.
        int iconId = TextUtils.isEmpty(args.getString("icon")) ? 0 : ResId.getDrawableId(getActivity(), args.getString("icon"));
        if (iconId != 0) {
            icon.setImageResource(iconId);
        } else {
            icon.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(ResId.getId(getActivity(), "tv_title"))).setText(args.getString("title"));
        TextView explain = view.findViewById(ResId.getId(getActivity(), "tv_explain"));
        explain.setText(args.getString("explain"));
        // An empty explanation is removed from the layout instead of leaving blank space.
        explain.setVisibility(TextUtils.isEmpty(args.getString("explain")) ? View.GONE : View.VISIBLE);

        checkBox = view.findViewById(ResId.getId(getActivity(), "cb_check"));
        checkBox.setVisibility(args.getBoolean("checkable") ? View.VISIBLE : View.GONE);

        Button positive = view.findViewById(ResId.getId(getActivity(), "btn_positive"));
        Button negative = view.findViewById(ResId.getId(getActivity(), "btn_negative"));
        // Texts are set only when given, so the layout's own button texts stay as the defaults.
        if (!TextUtils.isEmpty(args.getString("posMsg"))) {
            positive.setText(args.getString("posMsg"));
        }
        if (!TextUtils.isEmpty(args.getString("negMsg"))) {
            negative.setText(args.getString("negMsg"));
        }
        // In single-button mode the negative button is gone entirely, leaving only the positive
        // one.
        negative.setVisibility(args.getBoolean("isDouble") ? View.VISIBLE : View.GONE);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        };
        positive.setOnClickListener(close);
        negative.setOnClickListener(close);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!shownNotified && listener != null) {
            shownNotified = true;
            listener.onDialogShown(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDialogDismissed(this);
        }
    }
}
