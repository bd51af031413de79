// Stand-in for the Kakao SDK (legacy v1 auth API, not the real library): a session opens with a
// KakaoTalk account on the device (AccountManager type "com.kakao.talk") that the user picks in the
// platform account chooser; no built-in user. Tokens are minted per session.
package com.kakao.auth.authorization.accesstoken;

/** The session's access token and the user it was issued to. */
public class AccessToken {

    private String accessToken;
    private long userId;

    public String getAccessToken() {
        return accessToken;
    }

    public long getUserId() {
        return userId;
    }

    /** Sets (or with null clears) the token of the open session. */
    public void set(String accessToken, long userId) {
        this.accessToken = accessToken;
        this.userId = userId;
    }

    public static class Factory {
        private static final AccessToken INSTANCE = new AccessToken();

        public static AccessToken getInstance() {
            return INSTANCE;
        }
    }
}
