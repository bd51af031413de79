/*
 * Runtime exception that carries an integer error code and an error message, and reports both as a
 * JSON string from getMessage. The code defaults to -1 when a constructor does not set it.
 */
package com.brareno.base.exception;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * this class indicates some errors.
 * 
 */
public class PPException extends RuntimeException implements Serializable {

	protected int mErrorCode = -1;
	protected String mErrorMsg;

	public PPException(int errorCode) {
		super();
		mErrorCode = errorCode;
	}

	public PPException(int errorCode, String errorMsg) {
		super(errorMsg);
		mErrorCode = errorCode;
		mErrorMsg = errorMsg;
	}

	public PPException(int errorCode, String errorMsg, Throwable e) {
		super(errorMsg, e);
		mErrorCode = errorCode;
		mErrorMsg = errorMsg;
	}
	
	/**
	 * The error code is not set here, so it stays at its default of -1.
	 */
	public PPException(String errorMsg, Throwable e){
		super(errorMsg, e);
		mErrorMsg = errorMsg;
	}

	/**
	 * The message is copied from the cause, so e must not be null.
	 */
	public PPException(int errorCode, Throwable e) {
		super(e);
		mErrorCode = errorCode;
		mErrorMsg = e.getMessage();
	}

	/**
	 *  get error code.
	 */
	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMsg() {
		return mErrorMsg;
	}
	
	public void setErrorMsg(String msg){
		mErrorMsg = msg;
	}

	/**
	 * Replaces the superclass message with JSON such as
	 * {"response_code":-1,"value":{"error_message":"msg"}}, built from the current code and
	 * message, so a later setErrorMsg changes what this returns.
	 */
	@Override
	public String getMessage() {
		JsonObject obj = new JsonObject();
		obj.addProperty("response_code", mErrorCode);
		obj.add("value", getErrorValue());
		return obj.toString();
	}
	
	public JsonObject getErrorValue() {
		JsonObject result = new JsonObject();

		result.addProperty("error_message", mErrorMsg);
		return result;
	}
}
