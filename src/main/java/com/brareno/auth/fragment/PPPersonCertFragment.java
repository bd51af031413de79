/*
 * Runs the person (adult) certification web flow. onCreate picks the start URL and encodes a UTF-8
 * form body with the access token, flow state, any stored certification info and an event code.
 * The WebView hooks then watch navigation: a URL with a close parameter ends the flow with
 * success, a return home, or a failure. Back presses are held behind confirmation dialogs whose
 * text and outcome depend on the flow state and the appKill extra that PPAuthImpl puts on the
 * launching intent.
 */
package com.brareno.auth.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.brareno.R;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.fragment.PPWebFragment;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.base.util.PPWebUtil;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.network.api.model.YN;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.network.util.PPUriUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class PPPersonCertFragment extends PPWebFragment {

	private static PPLogger logger = PPLoggerFactory.getLogger(PPPersonCertFragment.class);

	private final PPAuthImpl auth = (PPAuthImpl) PPAuth.Factory.getInstance();

	@Override
	public String getTitle() {
		return getString(R.string.pp_person_cert);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String certUrl = getArguments().getString("certUrl");
		if (!TextUtils.isEmpty(certUrl)) {
			address = PPUriUtil.makeApiUrl(certUrl);
		} else {
			address = PPUriUtil.makeApiUrl("/auth/adult_auth_step0");
		}
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("access_token", auth.getAccessToken());
		// A missing or empty state defaults to "reg"; the short openPersonCert overload passes
		// "custom", which is sent as is.
		param.put("when", TextUtils.isEmpty(getArguments().getString("state")) ? "reg" : getArguments().getString("state"));
		param.put("result_scheme_ver", 2);

		String certInfo = auth.getCertificationInfo(); // MemberApprove 에서 사용할
														// certInfo
		if (!TextUtils.isEmpty(certInfo)) {
			logger.d("MemberApproveCertInfo present");
			param.put("crypt_cert", certInfo);
		}
		
		String eventCode = getArguments().getString("event_code");
		if (!TextUtils.isEmpty(eventCode)) {
        	param.put("event_code", eventCode);
        }

		try {
			// UTF-8 is a charset every Java platform must support, so the catch is not reached in
			// practice and postData is always set.
			postData = PPUriUtil.appendUrlParam(param).getBytes("utf-8");
			logger.d("url : %s, postData keys : %s", address, param.keySet());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Pages under the certification provider prefix open outside this WebView, and returning
		// true stops the WebView from loading them itself.
		if (url.startsWith("https://www.kmcert.com/kmcis/")) {
			PPWebUtil.openUrlView(context, url);
			return true;
		} else if(url.length() > 21){
			Map<String, String> urlParams = PPUriUtil.parseUrlParams(url);
			logger.d("closeview params : %s", urlParams.keySet());
			if (urlParams.containsKey("close")) {
				// Success needs all three conditions: close=true, result=OK and no error key.
				if("true".equals(urlParams.get("close")) && "OK".equals(urlParams.get("result")) && !urlParams.containsKey("error")) {
					String certInfo = urlParams.get("certinfo");
					if (!TextUtils.isEmpty(certInfo)) {
						logger.d("certInfo received");
						auth.setCertificationInfo(certInfo);
					}
					// The cached login result is patched in memory so callers see the adult check
					// as done without fetching it again; member and personCert are assumed
					// non-null here.
					LoginResult loginResult = auth.getLoginResult();
					if (loginResult != null) {
						loginResult.setRequireAdultAuth(false);
						loginResult.getMember().setAdultAuthYn(YN.Y);
						loginResult.getPersonCert().setRegYn(YN.N);
						loginResult.getPersonCert().setCiYn(YN.Y);
					}
					onSuccess();
					return true;
				} else if("ERR".equals(urlParams.get("result")) && "dismiss".equals(urlParams.get("error"))){
				    redirectHome = true;
					setGoBack();
					return true;
				} 
				// Any other close URL, for example close=true&result=ERR&error=timeout, reports
				// failure with the error value, which may be null.
				logger.d("Member Approve Fail");
				onFail(new PPApiException(ErrorCode.API_ERR_UNKNOWN.code, urlParams.get("error")));
				return true;
			}
		}
		return super.shouldOverrideUrlLoading(view, url);
	};

	@Override
	protected void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		// After this page has started, the base class's redirectHome flag stays set for the rest
		// of the flow.
		if (url.contains("/extern_kcb_adult_auth")) {
			redirectHome = true;
		}
	}

	@Override
	protected void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// On the step3 page the script turns automatic SMS off and, if the device reports a
		// number, fills the phoneNo field with it.
		if (url.contains("adult_auth_step3")) {
			webView.loadUrl(String.format("javascript:setSmsAuto('%s')", YN.N));
			String phoneNumber = PPDeviceUtil.getMyNumber(context);
			if (!TextUtils.isEmpty(phoneNumber)) {
				webView.loadUrl("javascript:$('#phoneNo').val('" + phoneNumber + "')");
			}
		}
	}

	private void onSuccess() {
		logger.d("Member Approve Success");
		// The appKill extra is cleared on the host activity's intent before RESULT_OK is set and
		// the screen finishes.
		getActivity().getIntent().putExtra("appKill", false);
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public boolean isBackPressed() {
		// Checks run in order. The step6 address blocks back, web history lets it proceed, and any
		// state other than reg or cert (for example custom) also lets it proceed. Only reg or cert
		// with no history reach the dialogs.
		if (address.contains("adult_auth_step6")) {
			// disable BackPressed
			return false;
		} else if (canGoBack()) {
			return true;
		} else {
			String when = getArguments().getString("state");
			if (!"reg".equalsIgnoreCase(when) && !"cert".equalsIgnoreCase(when)) {
				return true;
			}
		}
		// With appKill set, confirming the dialog finishes the activity without a result.
		// Otherwise, confirming the delay dialog calls onSuccess, so RESULT_OK is returned even
		// though certification was not finished.
		if (getActivity().getIntent().getBooleanExtra("appKill", false)) {
			PPDialogUtil.makeConfirmWithCancelDialog(context, getString(R.string.pp_app_exit_message), R.string.pp_btn_confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (DialogInterface.BUTTON_POSITIVE == which) {
						logger.d("Quit application by 'appKill'");
						getActivity().finish();
					}
				}
			});
			return false;
		} else {
			PPDialogUtil.makeConfirmWithCancelDialog(context, getString(R.string.pp_person_cert_delay_approve), R.string.pp_btn_confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (DialogInterface.BUTTON_POSITIVE == which) {
						logger.d("Member Approve Delay");
						onSuccess();
					}
				}
			});
			return false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
