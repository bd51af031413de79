// Stand-in for the Facebook SDK login (not the real library): logs in with a Facebook account on the
// device (AccountManager type "com.facebook.auth.login") that the user picks in the platform account
// chooser; no built-in user. Tokens are minted per login.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
