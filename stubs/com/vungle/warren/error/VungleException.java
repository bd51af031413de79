// Stand-in for the Vungle SDK (not the real library), under the SDK's public name: the SDK's
// exception; getExceptionCode() is its error code.
package com.vungle.warren.error;

public class VungleException extends Exception {

    private final int code;

    public VungleException(int code) {
        super("Vungle error " + code);
        this.code = code;
    }

    public int getExceptionCode() {
        return code;
    }
}
