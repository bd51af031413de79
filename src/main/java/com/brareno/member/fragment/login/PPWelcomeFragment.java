/*
 * Offers the first login choice. The own-account button pushes the login form as new content. The
 * facebook, google and naver buttons each hand a provider code to the SNS helper created in
 * onCreate. A successful SNS login ends the screen with RESULT_OK and the LoginResult in the
 * "value" extra. Pressing back opens an exit confirmation.
 */
package com.brareno.member.fragment.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.fragment.PPFragment;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.member.helper.PPSnsLoginHelper;

public class PPWelcomeFragment extends PPFragment {

	private PPSnsLoginHelper				snsLoginHelper;

	/**
	 * Shared by all three SNS buttons. Only success is overridden here, so failures follow the
	 * default PPCallback behaviour.
	 */
	private PPCallback<LoginResult>			snsLoginCallback	= new PPCallback<LoginResult>() {

																	@Override
																	public void onSuccess(LoginResult loginResult) {
																		setResult(Activity.RESULT_OK, new Intent().putExtra("value", loginResult));
																		finish();
																	}
																};

	@Override
	public int getContentLayout() {
		return R.layout.pp_frag_welcome;
	}

	@Override
	public String getTitle() {
		return getString(R.string.pp_welcome_pmang);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, before onViewCreated wires the buttons, so every click finds a
		// helper ready.
		snsLoginHelper = new PPSnsLoginHelper(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// set guide and button
		((TextView) view.findViewById(R.id.pp_tv_login_guide)).setText(R.string.pp_login_welcome_guide);
		view.findViewById(R.id.pp_btn_pmang).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addContent(PPLoginFragment.class.getName(), null);
			}
		});

		view.findViewById(R.id.pp_btn_facebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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

	@Override
	public boolean isBackPressed() {
		PPDialogUtil.makeConfirmWithCancelDialog(context, getString(R.string.pp_app_exit_message),R.string.pp_btn_exit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (DialogInterface.BUTTON_POSITIVE == which) {
					// The appKill flag is set on the activity's intent before onFail runs, so it
					// is already present when the failure is handled. Null is passed because no
					// exception occurred.
					getActivity().getIntent().putExtra("appKill", true);
					onFail(null);
				}
			}
		});
		// The return value does not wait for the user's choice: the dialog answers later through
		// its listener, and the method returns false either way.
		return false;
	}
}
