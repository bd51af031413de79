// Stand-in for the Vungle SDK (not the real library), under the SDK's public name: the SDK's
// exception; getExceptionCode() is its error code.
package com.vungle.warren.error;

public class VungleException extends Exception {

    /** Error code of playAd on a placement with no loaded ad */
    public static final int NO_SERVE = 1;
    /** Error code of a call made before init succeeded (the SDK's own spelling) */
    public static final int VUNGLE_NOT_INTIALIZED = 9;

    private final int code;

    public VungleException(int code) {
        super("Vungle error " + code);
        this.code = code;
    }

    public int getExceptionCode() {
        return code;
    }
}
