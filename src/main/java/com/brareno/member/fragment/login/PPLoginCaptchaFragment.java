/*
 * Provides the login screen reached after too many wrong passwords, where the id is fixed to the
 * "captchaEmail" argument. The user enters the password plus the text of a captcha image loaded
 * from the API for that email. Submitting checks the captcha first, then the base checks, then
 * logs in through requestLoginCaptcha. Each failure and each refresh-button press reloads the
 * image. An abuse restriction that carries an address opens that page and replaces the content
 * with PPLoginFragment.
 */
package com.brareno.member.fragment.login;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.base.exception.PPException;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.base.util.PPImageUtil;
import com.brareno.base.util.PPWebUtil;
import com.brareno.member.api.PPLoginApi;
import com.brareno.member.widget.PPEditItem;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.network.util.PPUriUtil;

import java.util.Map;

public class PPLoginCaptchaFragment extends PPLoginBaseFragment {

    private PPEditItem editCaptcha;

    private ImageView ivCaptcha;


    @Override
    public String getTitle() {
        return getString(R.string.pp_login_captcha);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_frag_login_captcha;
    }

    @Override
    protected AsyncTask<?, ?, ?> getTask() {
        return PPLoginApi.requestLoginCaptcha(context, editId.getEditValue(), editPw.getEditValue(), editCaptcha.getEditValue(), ppCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editCaptcha = (PPEditItem) view.findViewById(R.id.pp_edit_captcha);
        ivCaptcha = (ImageView) view.findViewById(R.id.pp_iv_captchar);
        // The id is fixed by the argument, so editing is disabled.
        editId.setEnabled(false);

        TextView tvCaptcha = (TextView) view.findViewById(R.id.pp_tv_captcha);
        tvCaptcha.setText(Html.fromHtml(getString(R.string.pp_login_captcha_guide)));

        view.findViewById(R.id.pp_btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCaptcharImage();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The id text must be set before updateCaptcharImage, because the image address is built
        // from the id field.
        editId.getAutoCompleteTextView().setText(getArguments().getString("captchaEmail"));
        updateCaptcharImage();
    }

    @Override
    protected void onFail(PPException e) {
        if(e instanceof PPApiException){
            PPApiException apiException = (PPApiException) e;
            if(apiException.getResultCode().equals(ErrorCode.API_ERR_RESTRICTED_ABUSE_ACCOUNT.code)){
                Map<String, Object> errorParams = apiException.getErrorParams();
                if(errorParams != null && !TextUtils.isEmpty((String) errorParams.get("url"))){
                    PPWebUtil.openUrlView(context, (String) errorParams.get("url"));
                    setContent(PPLoginFragment.class.getName(), null);
                    return;
                }
            }
        }
        super.onFail(e);
        updateCaptcharImage();
    }

    @Override
    protected boolean checkEditTextField() {
        // The captcha is checked before the base checks, so an empty captcha is reported first
        // even when the password is also empty.
        if(TextUtils.isEmpty(editCaptcha.getEditValue())){
            editCaptcha.requestFocus();
            PPDialogUtil.makeConfirmDialog(context, getString(R.string.pp_login_captcha_error));
            return false;
        }
        return super.checkEditTextField();
    }

    private void updateCaptcharImage() {
        PPImageUtil.displayImageNoCache(PPUriUtil.makeApiUrl("/accounts/captcha?email=" + Uri.encode(editId.getEditValue())), ivCaptcha);
    }

    @Override
    protected void setLastLoginId() {
    }

}
