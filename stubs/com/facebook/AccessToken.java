// Stand-in for the Facebook SDK login (not the real library): logs in with a Facebook account on the
// device (AccountManager type "com.facebook.auth.login") that the user picks in the platform account
// chooser; no built-in user. Tokens are minted per login.
package com.facebook;

public class AccessToken {
    private final String token;
    private final String applicationId;
    private final String userId;

    public AccessToken(String token, String applicationId, String userId) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
