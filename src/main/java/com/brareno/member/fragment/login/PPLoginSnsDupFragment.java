/*
 * Password-only login for an existing account whose email matched an SNS login. It reuses the
 * login layout with the id fixed to the "userId" argument and disabled, shows the guide, and hides
 * the find-id, signup and SNS views. The request sends the typed password together with SNS values
 * from the arguments bundle, so the fragment needs arguments holding accountSrl, provider,
 * providerClientId, accessToken, refreshToken and offline. A merge-required error moves on to
 * PPMergeConfirmFragment; every other failure goes to the base handler.
 */
package com.brareno.member.fragment.login;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.brareno.R;
import com.brareno.base.exception.PPException;
import com.brareno.base.util.PPWebUtil;
import com.brareno.member.api.PPLoginSnsApi;
import com.brareno.member.fragment.PPMergeConfirmFragment;
import com.brareno.network.api.model.YN;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;

import java.util.Locale;

/**
 * Account merge by DUPEMAIL Error from SNS login process.
 */
public class PPLoginSnsDupFragment extends PPLoginBaseFragment {

    @Override
    public String getTitle() {
        return getString(R.string.pp_login_pmang);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_frag_login;
    }

    @Override
    protected AsyncTask<?, ?, ?> getTask() {
        return PPLoginSnsApi.requestLoginBySSO(YN.N,
                getArguments().getString("accountSrl"),
                editPw.getEditValue(),
                getArguments().getString("provider"),
                getArguments().getString("providerClientId"),
                getArguments().getString("accessToken"),
                getArguments().getString("refreshToken"),
                getArguments().getString("offline"),
                ppCallback);
    }

    @Override
    protected void setLastLoginId() {
        // Replaces the base prefill: the id box shows the account's user id and is disabled, so
        // the password can only be entered for that account.
        editId.getAutoCompleteTextView().setText(getArguments().getString("userId"));
        editId.getAutoCompleteTextView().setEnabled(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stress info
        view.findViewById(R.id.pp_tv_guide).setVisibility(View.VISIBLE);
        // INVISIBLE keeps the hidden views' space in the layout, unlike GONE.
        view.findViewById(R.id.pp_tv_find_id).setVisibility(View.INVISIBLE);
        // This class does not extend PPLoginFragment, so the find-password link needs its own
        // handler here.
        view.findViewById(R.id.pp_tv_find_pw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PPWebUtil.openUrlView(context, getString(R.string.pp_find_pw_url) + "?from=ppsdk&lang=" + Locale.getDefault().toString());
            }
        });
        view.findViewById(R.id.pp_tv_signup).setVisibility(View.INVISIBLE);
        // Hide SNS view
        view.findViewById(R.id.pp_view_sns).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onFail(PPException pe) {
        if (pe instanceof PPApiException) {
            PPApiException ae = (PPApiException) pe;
            if (ae.getResultCode().equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)) {
                // The fragment's own arguments bundle is extended and passed on, so the merge
                // screen gets the SNS values plus the password, nickname and app list.
                Bundle data = getArguments();
                data.putString("snsMerge", "dupemail");
                data.putString("password", editPw.getEditValue());
                // Both error params are cast to String, so the server must send them as strings.
                data.putString("nickname", (String)ae.getErrorParams().get("nickname"));
                data.putString("mergeApps", (String)ae.getErrorParams().get("apps"));
                addContent(PPMergeConfirmFragment.class.getName(), data);
                // Returning skips the base failure handling for this case.
                return;
            }
        }
        super.onFail(pe);
    }

}
