// Stand-in for the Vungle SDK (not the real library), obfuscated name as the adapter uses it: the
// SDK's exception; a() is its error code.
package com.vungle.warren.error;

public class a_2 extends Exception {

    private final int code;

    public a_2(int code) {
        super("Vungle error " + code);
        this.code = code;
    }

    public int a() {
        return code;
    }
}
