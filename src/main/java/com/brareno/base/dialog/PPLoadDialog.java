package com.brareno.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.brareno.R;

/**
 * Spinner shown while a request runs. The back key cancels it (and PPCallbackDialog then cancels
 * the task); outside touches do not.
 */
public class PPLoadDialog extends Dialog {

    public PPLoadDialog(Context context) {
        super(context, R.style.pp_dialog_trans_notitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pp_dialog_load);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
}
