// Stand-in for the Kakao SDK (legacy v1 auth API, not the real library): a session opens with a
// KakaoTalk account on the device (AccountManager type "com.kakao.talk") that the user picks in the
// platform account chooser; no built-in user. Tokens are minted per session.
package com.kakao.auth;

import com.kakao.auth.authorization.accesstoken.AccessToken;
import com.kakao.auth.network.response.AccessTokenInfoResponse;
import com.kakao.network.ErrorResult;

public class AuthService {

    private static final AuthService INSTANCE = new AuthService();

    public static AuthService getInstance() {
        return INSTANCE;
    }

    /** Answers the token's user id, or onSessionClosed when no session is open. */
    public void requestAccessTokenInfo(ApiResponseCallback<AccessTokenInfoResponse> callback) {
        AccessToken token = AccessToken.Factory.getInstance();
        if (token.getAccessToken() == null) {
            callback.onSessionClosed(new ErrorResult("session is closed", null));
            return;
        }
        callback.onSuccess(new AccessTokenInfoResponse(token.getUserId()));
    }
}
