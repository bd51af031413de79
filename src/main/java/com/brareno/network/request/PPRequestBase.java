/*
 * Adds common locale and app_id headers and device_cd and local_cd parameters to every request,
 * and always passes false for the inherited flag.
 */
package com.brareno.network.request;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.PPApp;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;

import java.util.Locale;
import java.util.Map;

/**
 * 공통의 파라미터 값을 추가한 Base Request class
 */
public class PPRequestBase<Result> extends PPRequest<Result> {

	public PPRequestBase(HttpScheme scheme, HttpMethod method, String apiUrl, TypeToken typeToken) {
		super(scheme, method, apiUrl, typeToken, false);
	}

	@Override
	public Map<String, Object> getHeaders() {
		// Put before super.getHeaders so they land in the same map the base returns.
		addHeader("locale", Locale.getDefault().toString());
		addHeader("app_id", PPApp.getAppId());
		return super.getHeaders();
	}

	@Override
	public Map<String, Object> getParamMap() {
		// Written on each call, replacing any caller value for these two keys.
		addParam("device_cd", "ANDROID");
		addParam("local_cd", PPDeviceUtil.getLocaleCode().name());
		return super.getParamMap();
	}
}
