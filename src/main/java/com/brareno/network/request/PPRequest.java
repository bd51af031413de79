/*
 * Describes one HTTP API call: scheme, method, URL, a Gson TypeToken for the body and a boolean
 * flag, plus header, parameter and multipart collections that callers fill before sending.
 * getHeaders adds a fixed set of standard headers on each call and returns the live map.
 * handleResponse parses the body with the TypeToken and either unwraps a JsonResult into its value
 * or throws. clear empties the three collections and leaves the other fields as they are.
 */
package com.brareno.network.request;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.brareno.base.PPBase;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.util.PPDateUtil;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.multipart.PPPart;
import com.brareno.purchase.PPPurchaseConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PPRequest<Result> {
	/**
	 * The constructor creates these empty, and the getters hand out these same instances, so a
	 * caller's changes go straight into the request.
	 */
	private final Map<String, Object> mHeader;
	private final Map<String, Object> mParamMap;
	private final Set<PPPart> mPartSet;

	private final HttpScheme mScheme;
	private final HttpMethod mMethod;
	private final String mUrl;
	private final TypeToken mTypeToken;
	private final boolean mStaticAt;

	public PPRequest(HttpScheme scheme, HttpMethod method, String apiUrl, TypeToken typeToken,
					 boolean staticAt) {
		mHeader = new HashMap<String, Object>();
		mParamMap = new HashMap<String, Object>();
		mPartSet = new HashSet<PPPart>();

		this.mScheme = scheme;
		this.mMethod = method;
		this.mUrl = apiUrl;
		this.mTypeToken = typeToken;
		this.mStaticAt = staticAt;
	}

	@SuppressWarnings("unchecked")
	public Result handleResponse(String respBody) throws Throwable {
		// Parses with the stored TypeToken's type. If that type is not a JsonResult, the parsed
		// object is returned as is, with no result-code check.
		Object result = PPGsonManager.getInstance().fromJson(respBody, mTypeToken.getType());

		if (result instanceof JsonResult) {
			JsonResult<Result> jsonResult = ((JsonResult) result);
			jsonResult.setRespBody(respBody);

			// Success needs a non-null result code equal to ErrorCode.API_OK.code, so a missing
			// code is handled the same way as an error code.
			if (jsonResult.getResultCode() != null && jsonResult.getResultCode().equals(ErrorCode.API_OK.code)) {
				result = jsonResult.getValue();
			} else {
				throw handleResponseError(jsonResult);
			}
		}

		return (Result) result;
	}

	/**
	 * Subclasses can override this to map a failed JsonResult to another Throwable; handleResponse
	 * throws whatever this returns.
	 */
	protected Throwable handleResponseError(JsonResult<?> jsonResult) {
		return new PPApiException(jsonResult);
	}

	/**
	 * Each call puts these headers again, overwriting any value a caller set under the same keys,
	 * and both dates are taken at the moment of this call.
	 */
	public Map<String, Object> getHeaders() {
		addHeader("Accept", "*/*");
		addHeader("Accept-Charset", "utf-8");
		addHeader("Accept-Encoding", "gzip");
		addHeader("Accept-Language", PPDeviceUtil.getDeviceLanguage());
		addHeader("Content-Type", "application/x-www-form-urlencoded");
		addHeader("Date", PPDateUtil.generateRfc7231_GmtDate());
		addHeader("Device-Date", PPDateUtil.generateRfc7231_Date());
		addHeader("User-Agent", makePmangAgent());
		return mHeader;
	}

	public void addHeader(String key, Object val) {
		mHeader.put(key, val);
	}

	public Map<String, Object> getParamMap() {
		return mParamMap;
	}

	public void addParam(String key, Object val) {
		mParamMap.put(key, val);
	}

	public void addPart(PPPart part) {
		mPartSet.add(part);
	}

	public Set<PPPart> getPartSet() {
		return mPartSet;
	}

	public HttpScheme getScheme() {
		return mScheme;
	}

	public HttpMethod getMethod() {
		return mMethod;
	}

	public String getUrl() {
		return mUrl;
	}

	public TypeToken getTypeToken() {
		return mTypeToken;
	}

	public boolean isStaticAt() {
		return mStaticAt;
	}

	public void clear() {
		mHeader.clear();
		mParamMap.clear();
		mPartSet.clear();
	}

	/**
	 * Built once and shared by every request; volatile makes the finished string visible to other
	 * threads, though two threads may each build it on first use.
	 */
	private static volatile String HEADER_VALUE_USER_AGENT = null;

	private String makePmangAgent() {
		if (HEADER_VALUE_USER_AGENT == null) {
			Context context = PPBase.Factory.getInstance().getAppContext();
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			StringBuilder bf = new StringBuilder("BrareNo SDK ");
			bf.append(PPBase.Factory.getInstance().getSdkVersion());

			bf.append(" (ANDROID " + Build.VERSION.RELEASE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", " +
					PPPurchaseConfig
					.getStore());
			// The SIM operator name and country code are appended only when non-empty, so without
			// them the agent closes right after the store value.
			String simOpName = telephonyManager.getSimOperatorName();// 통신사이름
			String simCountryISO = telephonyManager.getSimCountryIso(); // 국가

			if (!TextUtils.isEmpty(simOpName)) {
				bf.append(", " + telephonyManager.getSimOperatorName());
			}
			if (!TextUtils.isEmpty(simCountryISO)) {
				bf.append(", " + telephonyManager.getSimCountryIso());
			}
			bf.append(")");

			HEADER_VALUE_USER_AGENT = bf.toString();
		}

		return HEADER_VALUE_USER_AGENT;
	}
}
