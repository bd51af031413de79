package com.brareno.sns.exception;

import com.google.gson.JsonObject;
import com.brareno.base.exception.PPException;
import com.brareno.sns.model.SnsProvider;

import java.io.Serializable;

/**
 * SNS 모듈을 사용하다 에러가 발생했을 경우 사용하는 Exception class 입니다. Superclass는 {@link PPException}입니다.
 */
public class PPSnsException extends PPException implements Serializable {

	/**
	 * Every SNS error shares this one error code, so the provider is what tells them apart.
	 */
	private static final int PP_ERROR_CODE_REQUEST = 600;

	private SnsProvider mSnsProvider;

	public PPSnsException(SnsProvider snsProvider, String message) {
		super(PP_ERROR_CODE_REQUEST, message);
		this.mSnsProvider = snsProvider;
	}

	public PPSnsException(SnsProvider snsProvider, String message, Throwable throwable) {
		super(PP_ERROR_CODE_REQUEST, message, throwable);
		this.mSnsProvider = snsProvider;
	}
	
	/**
	 * 로그인/로그아웃/액세스 토큰 발급 중 에러가 난 SNS 제공자<br>
	 * An SNS provider that encountered an error during login / logout / issuing an access token
	 * @return SNS 제공자<br>
	 * SNS providers
	 */
	public SnsProvider getSnsProvider() {
		return mSnsProvider;
	}

	@Override
	public JsonObject getErrorValue() {
		JsonObject ret = super.getErrorValue();
		// Adds the provider name to the parent's error JSON; mSnsProvider must be non-null here,
		// because name() is called on it.
		ret.addProperty("sns_provider", mSnsProvider.name());
		return ret;
	}
}
