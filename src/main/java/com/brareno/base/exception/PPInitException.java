package com.brareno.base.exception;

/**
 * Thrown (not passed to callbacks) when the SDK is started or called with missing settings or
 * arguments.
 */
public class PPInitException extends PPException {

    private static final int PP_ERROR_CODE_INIT = 100;

    public PPInitException(String message) {
        super(PP_ERROR_CODE_INIT, message);
    }
}
