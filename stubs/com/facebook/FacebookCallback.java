// Stand-in for the Facebook SDK login (not the real library): logs in with a Facebook account on the
// device (AccountManager type "com.facebook.auth.login") that the user picks in the platform account
// chooser; no built-in user. Tokens are minted per login.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
