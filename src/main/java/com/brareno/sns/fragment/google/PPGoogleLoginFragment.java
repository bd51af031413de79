/*
 * Runs Google sign-in. run() checks the app id and the sign-in client, signs out any account
 * already signed in, then starts the sign-in activity. onActivityResult hands the result to
 * handleLoginResult, which ends the hosting activity through onSuccess, onFail or onCancel.
 */
package com.brareno.sns.fragment.google;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPInitException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.sns.exception.PPSnsException;
import com.brareno.sns.model.SnsLoginInfo;

/**
 * Google 로그인을 사용하는 경우 SNS 관련 기능을 담당하는 Fragment
 */
public class PPGoogleLoginFragment extends PPGoogleFragment {

    protected static PPLogger logger = PPLoggerFactory.getLogger(PPGoogleLoginFragment.class);

    @Override
    protected boolean run() {
        // A null message means the id passed. Otherwise the activity ends with an init failure
        // before any Google call.
        String errorMessage = validateAppId();

        if (errorMessage != null) {
            onFail(new PPInitException(errorMessage));
            return false;
        }

        // Without Play services initialize() built no client.
        if (mGoogleSignInClient == null) {
            onFail(new PPSnsException(getSnsProvider(), "Google Play services not available"));
            return false;
        }

        // The sign-in intent is launched only from signOut's success callback, so run() returns
        // true before the sign-in screen opens.
        signOut(new PPCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                logger.d("startActivityForResult");
                startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });

        return true;
    }

    /**
     * 로그인의 결과를 활용함
     *
     * @param result 로그인 결과
     */
    private void handleLoginResult(GoogleSignInResult result) {
        logger.d("handleLoginResult");
        if (result.isSuccess()) {
            GoogleSignInAccount info = result.getSignInAccount();

            // Serialized to JSON as the activity result. The id token fills the access token
            // field, and the server auth code fills the auth code field.
            SnsLoginInfo loginInfo = new SnsLoginInfo(getSnsProvider(), mSnsAppId);
            loginInfo.setId(info.getId());
            loginInfo.setAccessToken(info.getIdToken());
            loginInfo.setAuthCode(info.getServerAuthCode());

            onSuccess(PPGsonManager.getInstance().toJson(loginInfo));

        } else if (!result.getStatus().isCanceled()
                && result.getStatus().getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
            // Reached only when the status is neither canceled nor SIGN_IN_CANCELLED. Both of
            // those fall through to onCancel.
            onFail(new PPSnsException(getSnsProvider(), String.format("Google " +
                    "handleLoginResult Status Code: %d, Message : %s",
                    result.getStatus().getStatusCode(),
                    result.getStatus().getStatusMessage())));
        } else {
            onCancel();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.d("onActivityResult" + requestCode);
        if (requestCode == RC_SIGN_IN) {
            logger.d("RC_SIGN_IN");
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleLoginResult(result);

        } else {
            // Any other request code is treated as a cancellation and ends the activity.
            onCancel();
        }
    }

    private String validateAppId() {
        // Example: "123-abc.apps.googleusercontent.com " passes, because trim drops the trailing
        // space only for this check.
        if (!mSnsAppId.trim().endsWith(".apps.googleusercontent.com")) {
            return String.format("Invalid google App ID in AndroidMenifest.xml, must end with %s",
                    ".apps.googleusercontent.com");
        }

        return null;
    }

}
