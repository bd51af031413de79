package com.brareno.base.exception;

/**
 * A PPTask ran longer than its timeout.
 */
public class PPTimeoutException extends PPException {

    private static final int PP_ERROR_CODE_TIMEOUT = 800;

    public PPTimeoutException() {
        super(PP_ERROR_CODE_TIMEOUT, "Timeout");
    }
}
