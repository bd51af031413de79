package com.brareno.base.exception;

/**
 * The user or the SDK cancelled the work. PPBaseError shows no dialog for it.
 */
public class PPCancelException extends PPException {

    private static final int PP_ERROR_CODE_CANCEL = 700;

    public PPCancelException() {
        this("Cancel");
    }

    public PPCancelException(String message) {
        super(PP_ERROR_CODE_CANCEL, message);
    }
}
