// Stand-in for the Kakao SDK (legacy v1 auth API, not the real library): a session opens with a
// KakaoTalk account on the device (AccountManager type "com.kakao.talk") that the user picks in the
// platform account chooser; no built-in user. Tokens are minted per session.
package com.kakao.auth;

import com.kakao.network.ErrorResult;

public abstract class ApiResponseCallback<T> {
    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onFailure(ErrorResult errorResult);

    public abstract void onSuccess(T result);
}
