/*
 * Holds the signed-in session and the remembered login data. The login result, member and access
 * token live in volatile fields. The token, certification info, last member id, nickname and a
 * JSON list of used emails are written to PPDataCacheManager, so they outlive the instance.
 * setLoginResult updates all three session fields together, and getAccessToken falls back to the
 * cache while the field is null. request builds a generic API call and returns its result as JSON
 * text, and openPersonCert starts the certification fragment inside PPActivity.
 */
package com.brareno.auth.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.brareno.PPActivity;
import com.brareno.app.request.PPRequestApp;
import com.brareno.auth.PPAuth;
import com.brareno.auth.fragment.PPPersonCertFragment;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.model.PPArguBundle;
import com.brareno.member.api.model.Member;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.api.model.YN;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PPAuthImpl implements PPAuth {

	private static final String KEY_AUTH_ACCESS_TOKEN = "pp_token";
	private static final String KEY_AUTH_LAST_LOGIN_MEMBER_NICKNAME = "pp_last_login_member_nickname";
	private static final String KEY_AUTH_CERTIFICATION_INFO = "pp_certification_info";
	private static final String KEY_AUTH_LAST_LOGIN_MEMBER_ID = "pp_last_login_member_id";
	private static final String KEY_AUTH_LAST_LOGIN_ID = "pp_last_login_id";

	private static PPLogger logger = PPLoggerFactory.getLogger(PPAuth.class);

	/**
	 * Guards the token field, so getAccessToken's check-then-load cannot interleave with
	 * setLoginResult writing the field and the cache.
	 */
	private final Object INSTANCE_LOCK = new Object();

	private volatile LoginResult loginResult;
	private volatile Member member;
	private volatile String accessToken;
	/**
	 * Set true only through logout or setInstanceLogout; nothing else here resets it.
	 */
	private volatile boolean isInstanceLogout;

	@Override
	public void openPersonCert(Activity activity, String eventCode, PPCallback<Void> callback) {
		// The "custom" state makes the fragment's back press proceed instead of showing the
		// reg/cert dialogs, and isMust=false leaves appKill off.
		openPersonCert(activity, "custom", null, eventCode, false, callback);
	}

	public void openPersonCert(Activity activity, String when, String certUrl, String eventCode, boolean isMust, PPCallback<Void> callback) {
		logger.i("openPersonCert, state : %s, certUrl : %s, eventCode : %s, isMust : %b", when, certUrl, eventCode, isMust);
		Intent intent = new Intent(activity, PPActivity.class);
		intent.putExtra("content", PPPersonCertFragment.class.getName());
		// These keys must match what PPPersonCertFragment reads: state, certUrl and event_code.
		intent.putExtra("bundle", new PPArguBundle().putString("state", when).putString("certUrl", certUrl).putString("event_code", eventCode).getBundle());
		intent.putExtra("appKill", isMust);
		// The request code is whatever registering the wrapped callback returns, so the later
		// activity result can be tied to that callback.
		activity.startActivityForResult(intent, PPCallbackManager.registerCallback(new PPCallbackWrapped<>(callback)));
	}

	@Override
	public AsyncTask<?, ?, ?> request(String path, String method, Map<String, Object> paramMap, boolean accessTokenRequired, PPCallback<String> callback) {
		logger.i("request, path : %s, method : %s, paramMap : %s, requireAccessToken : %b", path, method, paramMap, accessTokenRequired);
		TypeToken<JsonResult<Object>> typeToken = new TypeToken<JsonResult<Object>>() {
		};
		PPRequest request;
		if (accessTokenRequired) {
			// The method string is uppercased and mapped onto the enum, so "get" becomes GET. An
			// unknown name makes valueOf throw IllegalArgumentException, and a null method throws
			// NullPointerException, both before any request exists.
			request = new PPRequestAuth<Object>(HttpScheme.HTTPS, HttpMethod.valueOf(method.toUpperCase(Locale.getDefault())), path, typeToken);
		} else {
			// Without a token, PPRequestApp adds the app credentials and the signed timestamp
			// headers instead.
			request = new PPRequestApp<Object>(HttpScheme.HTTPS, HttpMethod.valueOf(method.toUpperCase(Locale.getDefault())), path, typeToken);
		}
		// A null map simply sends no extra parameters.
		if (paramMap != null) {
			for (String key : paramMap.keySet()) {
				request.addParam(key, paramMap.get(key));
			}
		}

		return PPNetwork.requestCallback(request, new PPCallbackWrapped<String, Object>(callback) {
			@Override
			public void onSuccess(Object obj) {
				// The parsed result is serialized again with the shared Gson, so callers receive
				// JSON text, such as {"a":1} for a map holding a=1.
				String json = PPGsonManager.getInstance().toJson(obj);
				super.onOriginalSuccess(json);
			}
		});
	}

	public String getCertificationInfo() {
		return PPDataCacheManager.getString(KEY_AUTH_CERTIFICATION_INFO, null);
	}

	public void setCertificationInfo(String certificationInfo) {
		PPDataCacheManager.putString(KEY_AUTH_CERTIFICATION_INFO, certificationInfo);
	}

	@Override
	public boolean isLogin() {
		// All three must be present; a token loaded from the cache alone does not count as logged
		// in.
		return loginResult != null && accessToken != null && member != null;
	}

	@Override
	public LoginResult getLoginResult() {
		return loginResult;
	}

	public void setLoginResult(LoginResult loginResult) {
		this.loginResult = loginResult;
		synchronized (INSTANCE_LOCK) {
			// The token is taken from the login result inside the lock. For example,
			// setLoginResult(null) nulls the token field, the cached token and, through
			// setLoginMember, the member.
			PPDataCacheManager.putString(KEY_AUTH_ACCESS_TOKEN, accessToken = (loginResult == null ? null : loginResult.getAccessToken()));
		}
		setLoginMember(this.loginResult == null ? null : this.loginResult.getMember());
	}

	@Override
	public String getAccessToken() {
		synchronized (INSTANCE_LOCK) {
			// The field is loaded lazily, so after a restart the cached token is available even
			// while isLogin is still false.
			if (accessToken == null) {
				accessToken = PPDataCacheManager.getString(KEY_AUTH_ACCESS_TOKEN, null);
			}

			return accessToken;
		}
	}

	public void setLoginMember(Member loginMember) {
		this.member = loginMember;

		// The member field is set first in every case, but null and anonymous members leave all
		// persisted history untouched.
		if (loginMember == null) {
			return;
		} else if (loginMember.getAnonymousYn() == YN.Y) {
			return;
		} else {
			PPDataCacheManager.putLong(KEY_AUTH_LAST_LOGIN_MEMBER_ID, loginMember.getMemberId());
			setLastLoginMemberNickname(loginMember.getNickname());

			String regpath = loginMember.getRegPath();
			// A non-empty registration path other than "PMANG" stops after the id and nickname are
			// saved; only an empty path or PMANG reaches the email list.
			if (!TextUtils.isEmpty(regpath) && !regpath.equals("PMANG")) {
				return;
			}
		}

		Gson gson = PPGsonManager.getInstance();
		List<String> ids;
		try {
			// The stored list defaults to "[]", and a duplicate email returns early, so each email
			// appears once. A parse error, or a stored "null" that makes contains throw, replaces
			// the old list with a fresh one.
			ids = gson.fromJson(PPDataCacheManager.getString(KEY_AUTH_LAST_LOGIN_ID, "[]"), new TypeToken<ArrayList<String>>() {
			}.getType());
			if (ids.contains(loginMember.getEmail())) {
				return;
			}
		} catch (Exception e) {
			logger.d("setLastLoginIds", e);
			ids = new ArrayList<String>();
		}
		// New emails are appended, so the list keeps the order of first login.
		ids.add(loginMember.getEmail());
		PPDataCacheManager.putString(KEY_AUTH_LAST_LOGIN_ID, gson.toJson(ids));
	}

	public void setLastLoginMemberNickname(String nickname) {
		// Null or empty removes the key rather than storing an empty name.
		if (TextUtils.isEmpty(nickname)) {
			PPDataCacheManager.remove(KEY_AUTH_LAST_LOGIN_MEMBER_NICKNAME);
		} else {
			PPDataCacheManager.putString(KEY_AUTH_LAST_LOGIN_MEMBER_NICKNAME, nickname);
		}
	}

	public String getLastLoginMemberNickname() {
		return PPDataCacheManager.getString(KEY_AUTH_LAST_LOGIN_MEMBER_NICKNAME, null);
	}

	public Long getLastLoginMemberId() {
		// Returns 0 when no member id has been saved.
		return PPDataCacheManager.getLong(KEY_AUTH_LAST_LOGIN_MEMBER_ID, 0L);
	}

	public List<String> getLastLoginIds() {
		List<String> ids = null;
		try {
			Gson gson = PPGsonManager.getInstance();
			// Malformed stored JSON makes this return null, unlike setLoginMember, which starts
			// over with an empty list.
			ids = gson.fromJson(PPDataCacheManager.getString(KEY_AUTH_LAST_LOGIN_ID, "[]"), new TypeToken<ArrayList<String>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			logger.d("getLastLoginIds", e);
		}
		return ids;
	}

	@Override
	public Member getLoginMember() {
		return member;
	}

	public boolean isInstanceLogout() {
		return isInstanceLogout;
	}

	public void setInstanceLogout(boolean isInstanceLogout) {
		this.isInstanceLogout = isInstanceLogout;
	}

	public void logout() {
		// Clears the session, nickname and certification info, then raises the flag; the last
		// member id and the email list are kept.
		setLoginResult(null);
		setLastLoginMemberNickname(null);
		setCertificationInfo(null);
		setInstanceLogout(true);
	}

}
