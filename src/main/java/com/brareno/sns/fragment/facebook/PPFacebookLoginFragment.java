/*
 * Signs in with Facebook and hands the result back as JSON. initialize registers a login callback
 * with LoginManager through a new CallbackManager. run starts the login for the public_profile
 * permission. onActivityResult feeds Facebook's activity result to that CallbackManager, which
 * fires the callback. On success the access token becomes an SnsLoginInfo JSON string, which
 * PPSns.loginSns reads back.
 */
package com.brareno.sns.fragment.facebook;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.sns.exception.PPSnsException;
import com.brareno.sns.model.SnsLoginInfo;

import java.util.Collections;

/**
 * Facebook 로그인을 사용하는 경우 SNS 관련 기능을 담당하는 Fragment<br>
 * Fragment used for Facebook login
 */
public class PPFacebookLoginFragment extends PPFacebookFragment {

    private CallbackManager mCallbackManager;

    @Override
    protected void initialize() {
        super.initialize();

        // onActivityResult reads this field, so initialize must run before any login result
        // arrives.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                AccessToken token = result.getAccessToken();
                SnsLoginInfo loginInfo = new SnsLoginInfo(getSnsProvider(), mSnsAppId);
                // Only the Facebook user id and the token string are kept.
                loginInfo.setId(token.getUserId());
                loginInfo.setAccessToken(token.getToken());

                // Qualified: inside this callback the plain names are the callback's own methods.
                PPFacebookLoginFragment.this.onSuccess(PPGsonManager.getInstance().toJson(loginInfo));
            }

            @Override
            public void onCancel() {
                PPFacebookLoginFragment.this.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                // The Facebook error and its message are wrapped in a PPSnsException tagged with
                // the provider.
                onFail(new PPSnsException(getSnsProvider(), error.getMessage(), error));
            }
        });
    }

    @Override
    protected boolean run() {
        // Passing this fragment routes Facebook's login activity result back to onActivityResult
        // below.
        LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
