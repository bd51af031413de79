/*
 * Shared base for login screens that use an id field, a password field and a login button. It
 * validates input, starts the subclass task through onTaskLoad, and returns the LoginResult to the
 * caller. Subclasses supply the layout and getTask and may override checkEditTextField,
 * setLastLoginId and onFail. onActivityCreated configures the fields first and calls
 * setLastLoginId last, so overrides can rely on configured views. onPrepare and onComplete disable
 * and re-enable the button around a request. onFail sends known API error codes to the captcha
 * screen, a web page, the merge confirmation screen or a dialog.
 */
package com.brareno.member.fragment.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.exception.PPException;
import com.brareno.base.fragment.PPTaskFragment;
import com.brareno.base.model.PPArguBundle;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.base.util.PPWebUtil;
import com.brareno.member.PPMemberError;
import com.brareno.member.fragment.PPMergeConfirmFragment;
import com.brareno.member.widget.PPEditDropItem;
import com.brareno.member.widget.PPEditItem;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;

import java.util.List;
import java.util.Map;

public abstract class PPLoginBaseFragment extends PPTaskFragment<LoginResult> implements TextView.OnEditorActionListener {

    /**
     * Bound in onViewCreated. Subclasses use them from onActivityCreated on, and until binding
     * they are null.
     */
    protected PPEditDropItem editId;
    protected PPEditItem editPw;
    protected Button btnLogin;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editId = (PPEditDropItem) view.findViewById(R.id.pp_edit_id);
        editPw = (PPEditItem) view.findViewById(R.id.pp_edit_pass);
        btnLogin = (Button) view.findViewById(R.id.pp_btn_login);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        editId.getAutoCompleteTextView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editPw.getEdit().setTransformationMethod(new PasswordTransformationMethod());
        editPw.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        editId.selectedNextFocus(editPw);
        editPw.getEdit().setOnEditorActionListener(this);
        // Validation gates the request. Subclasses such as PPPasswordResetFragment replace this
        // listener after calling super.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkEditTextField()) {
                    return;
                }

                onTaskLoad();
            }
        });
        setLastLoginId();
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // btnLogin is null until onViewCreated binds it, hence the guard. Disabling it prevents a
        // second submit while a request runs.
        if(btnLogin != null){
            btnLogin.setEnabled(false);
        }
    }

    @Override
    protected void onComplete() {
        super.onComplete();
        if(btnLogin != null){
            btnLogin.setEnabled(true);
        }
    }

    @Override
    protected void onSuccess(LoginResult loginResult) {
        setResult(Activity.RESULT_OK, new Intent().putExtra("value", loginResult));
        finish();
    }

    @Override
    protected void onFail(PPException e) {
        if (e instanceof PPApiException) {
            PPApiException apiException = (PPApiException) e;
            // The captcha screen is excluded so that a repeated count-exceeded error there falls
            // to the generic dialog instead of stacking another captcha screen. The entered id
            // travels as "captchaEmail".
            if (apiException.getResultCode().equals(ErrorCode.API_ERR_WRONG_PASSWORD_COUNT_EXCEEDED.code) && !(this instanceof PPLoginCaptchaFragment)) {
                //아이디 확인 후 Captcha 입력 이동
                addContent(PPLoginCaptchaFragment.class.getName(), new PPArguBundle().putString("captchaEmail", editId.getEditValue()).getBundle());
            } else if(apiException.getResultCode().equals(ErrorCode.API_ERR_RESTRICTED_ABUSE_ACCOUNT.code)){
                // Opens the address from the error params only when it is present and non-empty;
                // otherwise nothing is shown.
                Map<String, Object> errorParams = apiException.getErrorParams();
                if(errorParams != null && !TextUtils.isEmpty((String) errorParams.get("url"))){
                    PPWebUtil.openUrlView(context, (String) errorParams.get("url"));
                }
            } else if(apiException.getResultCode().equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)){
                // The password is passed as "etc" and the server's "apps" JSON string as
                // "mergeApps". PPMergeConfirmFragment reads both, using "etc" in requestLoginMerge
                // and "mergeApps" to build its list.
                Bundle bundle = new Bundle();
                bundle.putString("email", editId.getEditValue());
                bundle.putString("etc", editPw.getEditValue());
                bundle.putString("nickname", (String) apiException.getErrorParams().get("nickname"));
                bundle.putString("mergeApps", (String) apiException.getErrorParams().get("apps"));
                addContent(PPMergeConfirmFragment.class.getName(), bundle);
            } else if(apiException.getResultCode().equals(ErrorCode.API_ERR_SLEEP_ACCOUNT.code)){
                // Shows the server's detail message. Confirming the dialog opens a fixed login web
                // page.
                PPDialogUtil.makeConfirmDialog(context, apiException.getErrorMessageDetail(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PPWebUtil.openUrlView(context, "https://secure.m.portal.example/?view=user_login&hash=portalHome");
                    }
                });
            } else {
                PPMemberError.showErrorDialog(context, e);
            }
        } else {
            PPMemberError.showErrorDialog(context, e);
        }
    }

    /**
     * When the fragment is not added, it returns true without touching views or showing dialogs.
     * Both fields empty gives one combined message with focus on the id. For example, id "a@b"
     * with an empty password focuses the password field and shows the blank-password message.
     */
    protected boolean checkEditTextField() {
        if(!isAdded()){
            return true;
        }
        boolean flagEmail = TextUtils.isEmpty(editId.getEditValue());
        boolean flagPassword = TextUtils.isEmpty(editPw.getEditValue());

        if (flagEmail && flagPassword) {
            editId.requestFocus();
            PPDialogUtil.makeConfirmDialog(context, getString(R.string.pp_login_blank));
            return false;

        } else if (flagEmail) {
            editId.requestFocus();
            PPDialogUtil.makeConfirmDialog(context, getString(R.string.pp_login_blank_email));
            return false;

        } else if (flagPassword) {
            editPw.requestFocus();
            PPDialogUtil.makeConfirmDialog(context, getString(R.string.pp_login_blank_password));
            return false;
        }
        return true;
    }


    protected void setLastLoginId() {
        // Fills the id dropdown from the stored last login ids. With none stored, the arrow stays
        // hidden and no adapter is set.
        List<String> lastLoginIds = ((PPAuthImpl) PPAuth.Factory.getInstance()).getLastLoginIds();
        if (lastLoginIds == null || lastLoginIds.isEmpty()) {
            return;
        }
        editId.getIconArrow().setVisibility(View.VISIBLE);
        editId.getAutoCompleteTextView().setAdapter(new ArrayAdapter<String>(context, R.layout.pp_row_dropdown, lastLoginIds));

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if(btnLogin != null){
                btnLogin.performClick();
            }
        }
        return false;
    }
}
