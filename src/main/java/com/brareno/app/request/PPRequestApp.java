/*
 * Supplies the app-level credentials for requests that carry no user token. Each read of the
 * headers adds the app id and secret, a millisecond timestamp, a hash of that timestamp with the
 * secret, and an API version value. Each read of the parameters adds the app id and secret. The
 * base class then returns its map.
 */
package com.brareno.app.request;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.PPApp;
import com.brareno.base.util.PPSecureUtil;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequestBase;

import java.util.Map;

public class PPRequestApp<Result> extends PPRequestBase<Result> {

	private static final String HEADER_NAME_APP_KEY = "app_key";
	private static final String HEADER_NAME_PACKET_TS = "ts";
	private static final String HEADER_NAME_PACKET_FP = "fp";
	private static final String HEADER_NAME_API_VER = "ver";
	private static final String HEADER_VALUE_API_VER = "4";

	private static final String PARAM_NAME_APP_ID = "app_id";

	public PPRequestApp(HttpScheme scheme, HttpMethod method, String path, TypeToken<JsonResult<Result>> resultTypeToken) {
		super(scheme, method, path, resultTypeToken);
	}

	@Override
	public Map<String, Object> getHeaders() {
		addHeader("app_id", PPApp.getAppId());
		addHeader("app_secret", PPApp.getAppSecret());
		// The timestamp is read once so the fp hash and the ts header describe the same instant;
		// two separate reads could disagree.
		final long clientTimestamp = System.currentTimeMillis();
		addHeader(HEADER_NAME_PACKET_FP, PPSecureUtil.generateTimestampHash(clientTimestamp, PPApp.getAppSecret()));
		addHeader(HEADER_NAME_PACKET_TS, Long.toString(clientTimestamp));
		addHeader(HEADER_NAME_API_VER, HEADER_VALUE_API_VER);
		return super.getHeaders();
	}

	@Override
	public Map<String, Object> getParamMap() {
		// URL에 앱키를 포함해줘야 함..
		addParam(PARAM_NAME_APP_ID, PPApp.getAppId());
		addParam("app_secret", PPApp.getAppSecret());
		return super.getParamMap();
	}
}
