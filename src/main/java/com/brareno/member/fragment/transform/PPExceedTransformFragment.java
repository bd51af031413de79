/*
 * Handles a login for an account that already has linked ids. Only the SNS buttons whose provider
 * appears among authInfo's ids are shown, and the email field is locked to a dropdown of those
 * ids. An SNS button first signs in to the provider, then requests OAuth authorization, and logs
 * in only when the authorized account serial matches a linked id. Any other outcome shows a
 * mismatch message, signs out of the provider and ends with a cancel. Without authInfo the screen
 * backs out before setting up views or listeners.
 */
package com.brareno.member.fragment.transform;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.member.api.model.AuthId;
import com.brareno.member.api.model.AuthInfo;
import com.brareno.member.api.model.OAuthAuthorizeResult;
import com.brareno.sns.PPSns;
import com.brareno.sns.model.SnsLoginInfo;

public class PPExceedTransformFragment extends PPTransformAbstractFragment {

	private View	btnFacebook;
	private View	btnGoogle;
	private View	btnNaver;

	@Override
	public String getTitle() {
		return getString(R.string.pp_login_exist);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (authInfo == null) {
			// Leaves the screen when it was started without the authInfo argument, which the base
			// class reads in onCreate.
			onBackPressed();
			return;
		}

		// set guide and button
		TextView guide = (TextView) view.findViewById(R.id.pp_tv_approve_exceeded_guide);
		guide.setText(R.string.pp_login_approve_exceeded_login);

		view.findViewById(R.id.pp_tv_approve_exceeded_guide2).setVisibility(View.GONE);
		view.findViewById(R.id.pp_tv_signup).setVisibility(View.GONE);

		view.findViewById(R.id.pp_tv_div).setVisibility(View.GONE);

		btnFacebook = view.findViewById(R.id.pp_btn_facebook);
		btnGoogle = view.findViewById(R.id.pp_btn_google);
		btnNaver = view.findViewById(R.id.pp_btn_naver);

		// All three buttons start hidden and are turned on per linked id, so an id with another
		// provider code shows nothing. For example, ids coded FB and NAVER make only those two
		// buttons appear.
		btnFacebook.setVisibility(View.GONE);
		btnGoogle.setVisibility(View.GONE);
		btnNaver.setVisibility(View.GONE);

		for (AuthId id : authInfo.getPmangids()) {
			if ("FB".equals(id.getSnsCd())) {
				btnFacebook.setVisibility(View.VISIBLE);
			} else if ("GOOGLE".equals(id.getSnsCd())) {
				btnGoogle.setVisibility(View.VISIBLE);
			} else if ("NAVER".equals(id.getSnsCd())) {
				btnNaver.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without authInfo onViewCreated closed the screen and bound no buttons.
		if (authInfo == null) {
			return;
		}

		btnFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginWithGpmOAuthBySns("facebook", authInfo, snsLoginCallback);
			}
		});

		btnGoogle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginWithGpmOAuthBySns("google", authInfo, snsLoginCallback);
			}
		});

		btnNaver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginWithGpmOAuthBySns("naver", authInfo, snsLoginCallback);
			}
		});
	}

	@SuppressWarnings("rawtypes")
	private void loginWithGpmOAuthBySns(String snsCd, final AuthInfo authInfo, PPCallback<LoginResult> callback) {
		PPSns.loginSns(getActivity(), snsCd, new PPCallbackWrapped<LoginResult, SnsLoginInfo>(callback) {
			@Override
			@SuppressWarnings({ "unchecked", "unused" })
			public void onSuccess(final SnsLoginInfo snsLoginInfo) {
				final PPCallbackDialog dialog = new PPCallbackDialog<LoginResult>(getActivity(), mOriginal);

				// Results pass outward through nested wrappers: oauthCallback wraps the dialog,
				// and the dialog is built around mOriginal.
				final PPCallback<OAuthAuthorizeResult> oauthCallback = new PPCallbackWrapped<LoginResult, OAuthAuthorizeResult>(dialog) {
					@Override
					public void onSuccess(OAuthAuthorizeResult result) {
						boolean isCorrectId = false;
						// A mode other than login leaves isCorrectId false and goes straight to
						// the mismatch message without comparing any ids.
						if ("login".equals(result.getMode())) {
							for (AuthId authId : authInfo.getPmangids()) {
								// The serial arrives as a string and is parsed for comparison with
								// each linked id's long value. For example, "1024" matches an id
								// whose serial is 1024, and the first match ends the search.
								if (authId.getAccountSrl() == Long.parseLong(result.getAccountSrl())) {
									isCorrectId = true;
									snsLoginHelper.loginByOAuthMode(snsLoginInfo, result, mOriginal);
									break;
								}
							}
						}

						if (!isCorrectId) {
							// Reached both for a wrong mode and for an account that is not among
							// the linked ids.
							PPDialogUtil.makeConfirmDialog(getActivity(), getString(R.string.pp_login_error_inconsistency_account), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Whichever button closes the message, the provider session is
									// signed out first. The flow is ended as a cancellation only
									// after that sign-out succeeds.
									PPSns.logoutSns(getActivity(), new PPCallbackWrapped<LoginResult, Void>(mOriginal) {
										@Override
										public void onSuccess(Void result) {
											onFail(new PPCancelException());
										}
									});
								}
							});
						}
					}
				};

				// authorizeGPMOauth needs oauthCallback, so the callback is built first; the task
				// it returns is then handed to the dialog.
				dialog.setTask(snsLoginHelper.authorizeGPMOauth(snsLoginInfo, oauthCallback));
			}
		});
	}

	/**
	 * Show error message, if email text field is empty.
	 */
	@Override
	protected boolean checkEditTextField() {
		// An empty id fails validation here, before any of the base checks run.
		if (TextUtils.isEmpty(editId.getEditValue())) {
			editId.requestFocus();
			PPDialogUtil.makeConfirmDialog(context, getString(R.string.pp_login_select_email), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming reopens the dropdown of linked ids, because the field itself is
					// disabled for typing.
					editId.getAutoCompleteTextView().showDropDown();
				}
			});
			return false;
		}
		return super.checkEditTextField();
	}

	@Override
	protected void setLastLoginId() {
		// Disabled before the base fills in the id, so the email can only come from the dropdown
		// set up there.
		editId.setEnabled(false);
		super.setLastLoginId();
	}

}
