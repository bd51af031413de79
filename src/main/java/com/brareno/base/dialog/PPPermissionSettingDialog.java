/*
 * Lists the denied permission groups and offers exit and setting buttons. Each button records its
 * choice in isSuccess and dismisses the dialog. onDismiss then reports onSuccess(null) for the
 * setting button, or otherwise onFail with a PPPermissionException carrying the denied
 * permissions.
 */
package com.brareno.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPPermissionException;
import com.brareno.base.manager.PPPermissionManager;
import com.brareno.base.util.PPDialogUtil;

public class PPPermissionSettingDialog extends Dialog implements DialogInterface.OnDismissListener {

    private final String[] deniedPermissions;
    private final PPCallback<Void> callback;

    /**
     * False by default, so any dismissal not caused by the setting button is reported as a
     * failure.
     */
    private boolean isSuccess;

    public PPPermissionSettingDialog(Context context, String[] deniedPermissions, PPCallback<Void> callback) {
        super(context);

        this.deniedPermissions = deniedPermissions;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, since window features must be set before content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pp_dialog_permission_setting);

        PPDialogUtil.disableBackKey(this);
        setCanceledOnTouchOutside(false);

        onInitUI();
        onInitListener();
    }

    private void onInitUI() {
        ((TextView) findViewById(R.id.pp_tv_permission)).setText(PPPermissionManager.converterGroup(getContext(), deniedPermissions));
    }

    private void onInitListener() {
        // Registered in onCreate, so a dismiss before the dialog is created reports nothing.
        setOnDismissListener(this);

        findViewById(R.id.pp_btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSuccess = false;
                dismiss();
            }
        });
        findViewById(R.id.pp_btn_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSuccess = true;
                dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (isSuccess) {
            // The callback is used without a null check, so callers must pass one.
            callback.onSuccess(null);
        } else {
            callback.onFail(new PPPermissionException(deniedPermissions));
        }
    }
}
