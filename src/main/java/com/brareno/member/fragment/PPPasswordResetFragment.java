/*
 * Lets an already authenticated user pick one of their ids, enter a new password twice, reset it,
 * and then log in with that new password. It reuses PPLoginBaseFragment's id field, password field
 * and login button, but replaces the button's click handler. Each click validates the fields, then
 * calls requestPasswordReset with the token from AuthInfo. On success it calls onTaskLoad, whose
 * getTask is a plain login, so the inherited onSuccess and onFail handle the outcome. AuthInfo
 * comes from the "authInfo" argument; without it the screen backs out and skips all view setup. On
 * result code "107", fresh AuthInfo is fetched and the reset is retried.
 */
package com.brareno.member.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.exception.PPException;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.member.PPMemberError;
import com.brareno.member.api.PPAuthApi;
import com.brareno.member.api.PPLoginApi;
import com.brareno.member.api.model.AuthId;
import com.brareno.member.api.model.AuthInfo;
import com.brareno.member.api.model.MemberAttribute;
import com.brareno.member.fragment.login.PPLoginBaseFragment;
import com.brareno.member.util.PPValidatorUtil;
import com.brareno.member.widget.PPEditItem;
import com.brareno.network.exception.PPApiException;

public class PPPasswordResetFragment extends PPLoginBaseFragment {

    /**
     * Read from the arguments in onCreate and replaced after reauthentication. Its token
     * authorizes the reset, and its id list fills the dropdown.
     */
    private AuthInfo authInfo;
    private PPEditItem editPwConfirm;
    /**
     * Warning panel that starts visible. PasswordListener hides it while the password passes the
     * member password format check.
     */
    private LinearLayout llPassWarn;

    @Override
    public String getTitle() {
        return getString(R.string.pp_reset_password);
    }

    @Override
    public int getContentLayout() {
        return R.layout.pp_frag_reset_password;
    }

    /**
     * Reached only after a successful reset, so this logs in with the password that was just set.
     */
    @Override
    protected AsyncTask<?, ?, ?> getTask() {
        return PPLoginApi.requestLogin(context, editId.getEditValue(), editPw.getEditValue(), ppCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authInfo = (AuthInfo) getArguments().getSerializable("authInfo");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Backs out before any view is bound, so later steps must also check authInfo before
        // touching views.
        if(authInfo == null){
            onBackPressed();
            return;
        }

        llPassWarn = (LinearLayout) view.findViewById(R.id.pp_ll_reset_password_warn);
        editPwConfirm = (PPEditItem) view.findViewById(R.id.pp_edit_pass_confirm);

        llPassWarn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without auth info onViewCreated closed the screen and bound none of these views.
        if(authInfo == null){
            return;
        }

        editPwConfirm.getEdit().setTransformationMethod(new PasswordTransformationMethod());
        editPwConfirm.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        PasswordListener passwordListener = new PasswordListener();
        // super.onActivityCreated already set the base fragment as the editor action listener.
        // Setting it again here replaces it, so Done on the password field now goes to
        // PasswordListener.
        editPw.getEdit().addTextChangedListener(passwordListener);
        editPw.getEdit().setOnEditorActionListener(passwordListener);

        // Replaces the base click listener, which would log in straight away. Here the login
        // happens only after the reset succeeds.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkEditTextField()) {
                    return;
                }
                resetPasswordProcess();
            }
        });

    }

    @Override
    protected boolean checkEditTextField() {
        if (TextUtils.isEmpty(editId.getEditValue())) {
            PPDialogUtil.makeConfirmDialog(context, getString(R.string.pp_login_select_email), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // let the user pick an email from the dropdown
                    editId.getAutoCompleteTextView().showDropDown();
                }
            });
            return false;

        } else if (!PPValidatorUtil.isValidMemberAttrFormat(MemberAttribute.PASSWORD, editPw.getEditValue())) {
            editPw.requestFocus();
            PPDialogUtil.makeConfirmDialog(context, getString(R.string.pp_signup_pass_wrong_detail));
            return false;

        } else if (!editPw.getEditValue().equals(editPwConfirm.getEditValue())) {
            // password and confirmation must match
            editPwConfirm.requestFocus();
            PPDialogUtil.makeConfirmDialog(context, getString(R.string.pp_reset_error_password_confirm));
            return false;
        }
        return true;
    }

    /**
     * PPCallbackDialog wraps the callback and is handed the task it controls through setTask. A
     * false result shows a generic error; true goes on to the login.
     */
    private void resetPasswordProcess() {
        PPCallbackDialog<Boolean> dialogCallback = new PPCallbackDialog<>(getActivity(), new PPCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (!result) {
                    PPDialogUtil.makeConfirmDialog(context, getString(R.string.pp_base_error));
                    return;
                }
                //  login button call, after password reset
                onTaskLoad();
            }

            @Override
            public void onFail(PPException e) {
                // Fetches new auth info and stores it in the arguments as well as the field, so a
                // recreated fragment reads it back in onCreate. It then calls this method again,
                // and each further "107" repeats the cycle.
                if (e instanceof PPApiException && "107".equals(((PPApiException) e).getResultCode())) {
                    // reauthentication process
                    PPAuthApi.requestMemberAuthInfo(new PPCallbackWrapped<Boolean, AuthInfo>(this) {
                        @Override
                        public void onSuccess(AuthInfo result) {
                            getArguments().putSerializable("authInfo", result);
                            authInfo = result;
                            resetPasswordProcess();
                        }
                    });
                } else {
                    PPMemberError.showErrorDialog(context, e);
                }
            }
        });
        // Reads authInfo at call time, so a retry after reauthentication sends the refreshed
        // token.
        dialogCallback.setTask(PPAuthApi.requestPasswordReset(authInfo.getToken(), editId.getEditValue(), editPw.getEditValue(), dialogCallback));
    }

    /**
     * can't change password email
     *
     */
    @Override
    protected void setLastLoginId() {
        // Called from the base onActivityCreated. Instead of the last login ids, it offers only
        // ids from the auth info whose SNS code equals "PMANG", and the id field stays disabled.
        editId.setEnabled(false);

        AuthInfo argInfo = (AuthInfo) getArguments().getSerializable("authInfo");

        if (argInfo == null || argInfo.getPmangids() == null || argInfo.getPmangids().isEmpty()) {
            return;
        }

        editId.getIconArrow().setVisibility(View.VISIBLE);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.pp_row_dropdown);
        editId.getAutoCompleteTextView().setAdapter(adapter);
        for (AuthId authId : argInfo.getPmangids()) {
            if ("PMANG".equals(authId.getSnsCd())) {
                adapter.add(authId.getPmangId());
            }
        }
        // A threshold of 100 characters keeps typed text from opening suggestions, so the list
        // appears only through explicit showDropDown calls.
        editId.getAutoCompleteTextView().setThreshold(100);
        if(!adapter.isEmpty()){
            // Posting defers opening the list until this setup call has returned. With no matching
            // ids, the list stays closed.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    editId.getAutoCompleteTextView().showDropDown();
                }
            });
        }
    }

    /**
     * Updates the warning panel on every edit. Done or Enter clicks the button, which starts the
     * reset flow. It returns false so the keyboard's default action still runs.
     */
    private class PasswordListener implements TextWatcher , TextView.OnEditorActionListener{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(PPValidatorUtil.isValidMemberAttrFormat(MemberAttribute.PASSWORD, s.toString())){
                llPassWarn.setVisibility(View.GONE);
            } else {
                llPassWarn.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if(actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
                btnLogin.performClick();
            }
            return false;
        }
    }
}
