package com.brareno.member.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioGroup;

import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.dialog.PPDialog;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.member.PPMemberError;
import com.brareno.member.api.PPMemberApi;

/**
 * Picks the gender ("M" or "F"), starting from the current one. The callback gets the saved value.
 */
public class PPProfileGenderDialog extends PPDialog {

    public static final String GENDER_MALE = "M";
    public static final String GENDER_FEMALE = "F";

    private final String currentGender;
    private final PPCallback<String> callback;

    public PPProfileGenderDialog(Context context, String currentGender, PPCallback<String> callback) {
        super(context);
        this.currentGender = currentGender;
        this.callback = callback;
        setTitle(R.string.pp_profile_gender);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_dialog_profile_gender;
    }

    @Override
    protected void onCreateView() {
        final RadioGroup group = (RadioGroup) findViewById(R.id.pp_rg_gender);
        if (GENDER_MALE.equalsIgnoreCase(currentGender)) {
            group.check(R.id.pp_rb_male);
        } else if (GENDER_FEMALE.equalsIgnoreCase(currentGender)) {
            group.check(R.id.pp_rb_female);
        }
        findViewById(R.id.pp_btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checked = group.getCheckedRadioButtonId();
                if (checked == View.NO_ID) {
                    return;
                }
                final String gender = checked == R.id.pp_rb_male ? GENDER_MALE : GENDER_FEMALE;
                PPCallbackDialog<Boolean> dialog = new PPCallbackDialog<Boolean>(mContext, null) {
                    @Override
                    public void onSuccess(Boolean result) {
                        dismiss();
                        callback.onSuccess(gender);
                    }

                    @Override
                    public void onFail(PPException e) {
                        PPMemberError.showErrorDialog(mContext, e);
                    }
                };
                dialog.setTask(PPMemberApi.requestGenderUpdate(gender, dialog));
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
