/*
 * Network failure with error code 200. It either wraps a thrown cause, with httpStatus -1, or
 * records an HTTP status together with the error body read from the response stream.
 */
package com.brareno.network.exception;

import com.brareno.base.exception.PPException;
import com.brareno.base.util.PPStreamUtil;

import java.io.InputStream;

/**
 * The request did not get a usable answer: an I/O failure, or an HTTP status of 400 or more
 * (then getHttpStatus and getErrorBody tell what came back).
 */
public class PPNetworkException extends PPException {

    private static final int PP_ERROR_CODE_NETWORK = 200;

    private final int httpStatus;
    private final String errorBody;

    public PPNetworkException(Throwable cause) {
        super(PP_ERROR_CODE_NETWORK, cause);
        // -1 marks a failure that has no HTTP response.
        this.httpStatus = -1;
        this.errorBody = null;
    }

    public PPNetworkException(int httpStatus, InputStream errorStream) {
        this(httpStatus, readQuietly(errorStream));
    }

    private PPNetworkException(int httpStatus, String errorBody) {
        // The message reads like "HTTP 500 : body", or just "HTTP 404" when no body could be read.
        super(PP_ERROR_CODE_NETWORK, "HTTP " + httpStatus + (errorBody != null ? " : " + errorBody : ""));
        this.httpStatus = httpStatus;
        this.errorBody = errorBody;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public String getErrorBody() {
        return errorBody;
    }

    /**
     * Reads the whole stream and returns null on any read failure. It always closes the stream,
     * and the constructor relies on it never throwing.
     */
    private static String readQuietly(InputStream errorStream) {
        if (errorStream == null) {
            return null;
        }
        try {
            return PPStreamUtil.readStreamToString(errorStream);
        } catch (Exception e) {
            return null;
        } finally {
            PPStreamUtil.closeQuietly(errorStream);
        }
    }
}
