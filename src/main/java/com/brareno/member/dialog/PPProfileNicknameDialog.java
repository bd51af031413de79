package com.brareno.member.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brareno.R;
import com.brareno.auth.PPAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.dialog.PPDialog;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.member.PPMemberError;
import com.brareno.member.api.PPMemberApi;

/**
 * Edits the nickname. The callback gets the new nickname once the server saved it; closing the
 * dialog is a cancel.
 */
public class PPProfileNicknameDialog extends PPDialog {

    private final PPCallback<String> callback;
    private EditText editNickname;

    public PPProfileNicknameDialog(Context context, PPCallback<String> callback) {
        super(context);
        this.callback = callback;
        setTitle(R.string.pp_profile_nickname);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_dialog_profile_nickname;
    }

    @Override
    protected void onCreateView() {
        editNickname = (EditText) findViewById(R.id.pp_edit_nickname);
        if (PPAuth.Factory.getInstance().getLoginMember() != null) {
            editNickname.setText(PPAuth.Factory.getInstance().getLoginMember().getNickname());
        }
        findViewById(R.id.pp_btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String nickname = editNickname.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    PPDialogUtil.makeConfirmDialog(mContext, mContext.getString(R.string.pp_profile_nickname_empty));
                    return;
                }
                PPCallbackDialog<Boolean> dialog = new PPCallbackDialog<Boolean>(mContext, null) {
                    @Override
                    public void onSuccess(Boolean result) {
                        dismiss();
                        callback.onSuccess(nickname);
                    }

                    @Override
                    public void onFail(PPException e) {
                        PPMemberError.showErrorDialog(mContext, e);
                    }
                };
                dialog.setTask(PPMemberApi.requestNicknameUpdate(nickname, dialog));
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
