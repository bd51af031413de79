// Stand-in for the Naver login SDK (com.nhn.android.naverlogin, not the real library) and the Naver
// profile API it calls: signs in with a Naver account on the device (AccountManager type
// "com.nhn.android.naver") that the user picks in the platform account chooser; no built-in user.
package com.nhn.android.naverlogin;

public class OAuthErrorCode {
    private final String code;

    OAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
