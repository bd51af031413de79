package com.brareno.member.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.dialog.PPDialog;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.member.PPMemberError;
import com.brareno.member.api.PPAuthApi;

/**
 * Changes the member's phone number: a code is sent to the new number by SMS, and the number is
 * changed once the code is verified. The callback gets the new number.
 */
public class PPProfilePhoneDialog extends PPDialog {

    private final PPCallback<String> callback;

    private EditText editPhone;
    private EditText editCode;
    private String requestedPhone;

    public PPProfilePhoneDialog(Context context, PPCallback<String> callback) {
        super(context);
        this.callback = callback;
        setTitle(R.string.pp_profile_phone);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_dialog_profile_phone;
    }

    @Override
    protected void onCreateView() {
        editPhone = (EditText) findViewById(R.id.pp_edit_phone);
        editCode = (EditText) findViewById(R.id.pp_edit_code);
        final View btnConfirm = findViewById(R.id.pp_btn_confirm);
        editCode.setEnabled(false);
        btnConfirm.setEnabled(false);

        findViewById(R.id.pp_btn_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = editPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    return;
                }
                PPCallbackDialog<Boolean> dialog = new PPCallbackDialog<Boolean>(mContext, null) {
                    @Override
                    public void onSuccess(Boolean sent) {
                        requestedPhone = phone;
                        editCode.setEnabled(true);
                        btnConfirm.setEnabled(true);
                        editCode.requestFocus();
                    }

                    @Override
                    public void onFail(PPException e) {
                        PPMemberError.showErrorDialog(mContext, e);
                    }
                };
                dialog.setTask(PPAuthApi.requestPhoneAuthCode(phone, dialog));
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = editCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    return;
                }
                PPCallbackDialog<Integer> dialog = new PPCallbackDialog<Integer>(mContext, null) {
                    @Override
                    public void onSuccess(Integer result) {
                        dismiss();
                        callback.onSuccess(requestedPhone);
                    }

                    @Override
                    public void onFail(PPException e) {
                        PPMemberError.showErrorDialog(mContext, e);
                    }
                };
                dialog.setTask(PPAuthApi.requestPhoneAuthCodeConfirm(code, dialog));
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onFail(new PPCancelException());
            }
        });
    }
}
