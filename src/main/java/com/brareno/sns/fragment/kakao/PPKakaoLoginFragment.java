/*
 * Runs Kakao login. initialize() attaches a session callback, run() opens the current session
 * through KakaoTalk, and onActivityResult lets the session consume the login result. Once the
 * session opens, handleLogin requests access-token info and ends the hosting activity with the
 * user id and access token as JSON. Failures end it through onFail.
 */
package com.brareno.sns.fragment.kakao;

import android.content.Intent;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.AuthService;
import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.auth.authorization.accesstoken.AccessToken;
import com.kakao.auth.network.response.AccessTokenInfoResponse;
import com.kakao.network.ErrorResult;
import com.kakao.util.exception.KakaoException;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.sns.exception.PPSnsException;
import com.brareno.sns.model.SnsLoginInfo;

/**
 * 카카오 로그인을 사용하는 경우 SNS 관련 기능을 담당하는 Fragment
 */
public class PPKakaoLoginFragment extends PPKakaoFragment {

    /**
     * Held in a field so that the same instance added in initialize is removed in onDestroy.
     */
    private final ISessionCallback sessionCallback = new ISessionCallback() {

        @Override
        public void onSessionOpened() {
            logger.i("KAKAO_SESSION - 로그인 성공");
            handleLogin();
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            // A canceled operation ends the activity with a PPCancelException under
            // RESULT_CANCELED. Any other error is wrapped in a PPSnsException that keeps the Kakao
            // exception as its cause.
            if (exception.getErrorType() == KakaoException.ErrorType.CANCELED_OPERATION) {
                onFail(new PPCancelException());
            } else {
                logger.e("KAKAO_SESSION - 로그인 실패");
                onFail(new PPSnsException(getSnsProvider(), exception.getMessage(), exception));
            }
        }
    };

    @Override
    protected void initialize() {
        // Base setup runs first. The callback is then attached before run() opens the session.
        super.initialize();

        Session.getCurrentSession().addCallback(sessionCallback);
    }

    @Override
    protected boolean run() {
        Session.getCurrentSession().open(AuthType.KAKAO_TALK, this);
        return true;
    }

    private void handleLogin() {

        // Both session-closed and failure responses end the activity with the Kakao error message
        // and exception.
        AuthService.getInstance().requestAccessTokenInfo(new ApiResponseCallback<AccessTokenInfoResponse>() {
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                logger.e("KAKAO_API - 토큰 정보 닫혀 있음: " + errorResult);
                onFail(new PPSnsException(getSnsProvider(), errorResult.getErrorMessage(),
                        errorResult.getException()));
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                logger.e("KAKAO_API - 토큰 정보 요청 실패: " + errorResult);
                onFail(new PPSnsException(getSnsProvider(), errorResult.getErrorMessage(),
                        errorResult.getException()));

            }

            @Override
            public void onSuccess(AccessTokenInfoResponse response) {

                SnsLoginInfo loginInfo = new SnsLoginInfo(getSnsProvider(), mSnsAppId);
                loginInfo.setId(Long.toString(response.getUserId()));
                // The token is read from the AccessToken factory. The response supplies only the
                // user id.
                loginInfo.setAccessToken(AccessToken.Factory.getInstance().getAccessToken());

                // The qualified call reaches the fragment's onSuccess, not this callback's own
                // onSuccess.
                PPKakaoLoginFragment.this.onSuccess(PPGsonManager.getInstance().toJson(loginInfo));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result the Kakao session handles is consumed here. Anything else gets the Fragment's
        // default handling.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches the callback added in initialize, so later session events no longer reach this
        // fragment.
        Session.getCurrentSession().removeCallback(sessionCallback);
    }
}
