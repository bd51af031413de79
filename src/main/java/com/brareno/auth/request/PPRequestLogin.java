package com.brareno.auth.request;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.request.PPRequestApp;
import com.brareno.auth.PPAuth;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;

import java.util.Map;

/**
 * App request of the login calls. The access token is sent only when one is held (a guest login
 * being merged, a session being renewed).
 */
public class PPRequestLogin<Result> extends PPRequestApp<Result> {

	private static final String HEADER_NAME_ACCESS_TOKEN = "access_token";

	@SuppressWarnings("unchecked")
	public PPRequestLogin(HttpScheme scheme, HttpMethod method, String path, TypeToken typeToken) {
		super(scheme, method, path, typeToken);
	}

	@Override
	public Map<String, Object> getHeaders() {
		String accessToken = PPAuth.Factory.getInstance().getAccessToken();
		if (!TextUtils.isEmpty(accessToken)) {
			addHeader(HEADER_NAME_ACCESS_TOKEN, accessToken);
		}
		return super.getHeaders();
	}
}
