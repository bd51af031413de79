/*
 * Login screen that signs in with an id and password, or through Facebook, Google or Naver via
 * PPSnsLoginHelper, and links to find-id and find-password web pages and to the signup screen. The
 * helper is built in onCreate, which runs before onViewCreated wires up the buttons that use it. A
 * successful SNS login returns the LoginResult to the calling activity under the "value" extra
 * with RESULT_OK and closes the screen, while the id and password login reports to the inherited
 * ppCallback. The find and signup links are null-checked, so a layout may leave them out, but the
 * three SNS buttons must exist or onViewCreated throws.
 */
package com.brareno.member.fragment.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.util.PPWebUtil;
import com.brareno.member.api.PPLoginApi;
import com.brareno.member.helper.PPSnsLoginHelper;

import java.util.Locale;

/**
 * 1. 로그인
 * 1-1. SNS 로그인 (Facebook, Naver, Google)
 * 2. 회원 가입
 */
public class PPLoginFragment extends PPLoginBaseFragment {
    protected PPSnsLoginHelper snsLoginHelper;
    
    /**
     * Shared by all three SNS buttons; only success is overridden here.
     */
    protected PPCallback<LoginResult> snsLoginCallback = new PPCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult value) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("value", value));
            finish();
        };
    };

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
        // Reads the id and password fields when the task is built, so the request carries whatever
        // is typed at that moment.
        return PPLoginApi.requestLogin(context, editId.getEditValue(), editPw.getEditValue(), ppCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the host activity, which is available by onCreate; the SNS click handlers set in
        // onViewCreated rely on this field being non-null.
        snsLoginHelper = new PPSnsLoginHelper(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvFindId = (TextView) view.findViewById(R.id.pp_tv_find_id);
        if (tvFindId != null) {
            tvFindId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The query adds the device locale from Locale.toString(), e.g. a Korean
                    // device set to Korea sends "?from=ppsdk&lang=ko_KR".
                    PPWebUtil.openUrlView(context, getString(R.string.pp_find_id_url) + "?from=ppsdk&lang=" + Locale.getDefault().toString());
                }
            });
        }
        TextView tvFindPw = (TextView) view.findViewById(R.id.pp_tv_find_pw);
        if (tvFindPw != null) {
            tvFindPw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PPWebUtil.openUrlView(context, getString(R.string.pp_find_pw_url) + "?from=ppsdk&lang=" + Locale.getDefault().toString());
                }
            });
        }
        TextView tvSignup = (TextView) view.findViewById(R.id.pp_tv_signup);
        if (tvSignup != null) {
            tvSignup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the signup screen with no arguments.
                    addContent(PPSignupFragment.class.getName(), null);
                }
            });
        }
        view.findViewById(R.id.pp_btn_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button passes its own provider name, and the result of every provider
                // arrives in snsLoginCallback.
                snsLoginHelper.loginBySns("facebook", snsLoginCallback);
            }
        });
        view.findViewById(R.id.pp_btn_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snsLoginHelper.loginBySns("google", snsLoginCallback);
            }
        });
        view.findViewById(R.id.pp_btn_naver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snsLoginHelper.loginBySns("naver", snsLoginCallback);
            }
        });
    }

}
