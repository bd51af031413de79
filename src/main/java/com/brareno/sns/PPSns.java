package com.brareno.sns;

import android.app.Activity;
import android.content.Intent;

import com.brareno.PPActivity;
import com.brareno.app.util.PPAppUtil;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPInitException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.sns.fragment.facebook.PPFacebookLoginFragment;
import com.brareno.sns.fragment.google.PPGoogleLoginFragment;
import com.brareno.sns.fragment.kakao.PPKakaoLoginFragment;
import com.brareno.sns.fragment.naver.PPNaverLoginFragment;
import com.brareno.sns.fragment.naver.PPNaverLogoutFragment;
import com.brareno.sns.model.SnsLoginInfo;
import com.brareno.sns.model.SnsProvider;

import java.util.Locale;

/**
 * SNS 로그인 / 로그아웃<br>
 * SNS sign-in and sign-out. Each runs the provider's headless fragment in a new {@link PPActivity}
 * started for result; the fragment finishes that activity with its result.
 */
public class PPSns {

    private static PPLogger logger = PPLoggerFactory.getLogger(PPSns.class);

    /**
     * SNS 제공자로 로그인합니다.<br>
     * Signs in with the SNS provider.
     *
     * @param provider "facebook", "google", "naver" or "kakao" (case-insensitive)
     * @param callback the provider's sign-in info; a user cancel arrives as PPCancelException
     */
    public static void loginSns(Activity activity, String provider, PPCallback<SnsLoginInfo> callback) {
        logger.i("loginSns, provider : %s", provider);

        String fragment;
        switch (toSnsProvider(provider)) {
            case FACEBOOK:
                fragment = PPFacebookLoginFragment.class.getName();
                break;
            case GOOGLE:
                fragment = PPGoogleLoginFragment.class.getName();
                break;
            case NAVER:
                fragment = PPNaverLoginFragment.class.getName();
                break;
            case KAKAO:
            default:
                fragment = PPKakaoLoginFragment.class.getName();
                break;
        }

        start(activity, fragment, new PPCallbackWrapped<SnsLoginInfo, Object>(callback) {
            @Override
            public void onSuccess(Object value) {
                // The fragment sends the sign-in info as JSON.
                onOriginalSuccess(PPGsonManager.getInstance().fromJson((String) value, SnsLoginInfo.class));
            }
        });
    }

    /**
     * SNS 로그아웃. 로그인 때 저장된 토큰을 지웁니다.<br>
     * Signs out of the SNS providers that keep a session between sign-ins. Only Naver does: Google
     * signs out at the start of every sign-in, and Kakao opens a new session each time.
     */
    public static void logoutSns(Activity activity, PPCallback<Void> callback) {
        logger.i("logoutSns");

        // Without a Naver app id there is no Naver session to end.
        if (PPAppUtil.getString(activity, "pp_naver_app_id") == null) {
            callback.onSuccess(null);
            return;
        }

        start(activity, PPNaverLogoutFragment.class.getName(), new PPCallbackWrapped<Void, Object>(callback));
    }

    private static SnsProvider toSnsProvider(String provider) {
        try {
            return SnsProvider.valueOf(provider.toUpperCase(Locale.US));
        } catch (RuntimeException e) {
            throw new PPInitException("Unknown SNS provider : " + provider);
        }
    }

    private static void start(Activity activity, String fragment, PPCallback<Object> callback) {
        Intent intent = new Intent(activity, PPActivity.class);
        intent.putExtra("content", fragment);
        activity.startActivityForResult(intent, PPCallbackManager.registerCallback(callback));
    }
}
