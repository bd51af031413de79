package com.brareno.auth.request;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.request.PPRequestApp;
import com.brareno.auth.PPAuth;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;

import java.util.Map;

/**
 * App request of a logged-in member: adds the access token header. The type token is raw because
 * callers pass tokens of JsonResult with any value type.
 */
public class PPRequestAuth<Result> extends PPRequestApp<Result> {

	private static final String HEADER_NAME_ACCESS_TOKEN = "access_token";

	@SuppressWarnings("unchecked")
	public PPRequestAuth(HttpScheme scheme, HttpMethod method, String path, TypeToken typeToken) {
		super(scheme, method, path, typeToken);
	}

	@Override
	public Map<String, Object> getHeaders() {
		addHeader(HEADER_NAME_ACCESS_TOKEN, PPAuth.Factory.getInstance().getAccessToken());
		return super.getHeaders();
	}
}
