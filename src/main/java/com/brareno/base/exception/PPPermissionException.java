/*
 * Carries the denied permissions alongside error code 500; the message lists them through
 * Arrays.toString, so a null array reads "Permission denied : null".
 */
package com.brareno.base.exception;

import java.util.Arrays;

/**
 * Runtime permissions that the user did not grant.
 */
public class PPPermissionException extends PPException {

    private static final int PP_ERROR_CODE_PERMISSION = 500;

    private final String[] deniedPermissions;

    public PPPermissionException(String[] deniedPermissions) {
        super(PP_ERROR_CODE_PERMISSION, "Permission denied : " + Arrays.toString(deniedPermissions));
        this.deniedPermissions = deniedPermissions;
    }

    /**
     * Returns the array given to the constructor as is, with no copy.
     */
    public String[] getDeniedPermissions() {
        return deniedPermissions;
    }
}
