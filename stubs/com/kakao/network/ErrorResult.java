// Stand-in for the Kakao SDK (legacy v1 auth API, not the real library): a session opens with a
// KakaoTalk account on the device (AccountManager type "com.kakao.talk") that the user picks in the
// platform account chooser; no built-in user. Tokens are minted per session.
package com.kakao.network;

public class ErrorResult {
    private final String errorMessage;
    private final Exception exception;

    public ErrorResult(String errorMessage, Exception exception) {
        this.errorMessage = errorMessage;
        this.exception = exception;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "ErrorResult{" + errorMessage + "}";
    }
}
