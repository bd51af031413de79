/*
 * Common setup for the Naver login and logout fragments: initialize reads the app secret and app
 * name from string resources and configures the shared OAuthLogin instance only when both exist,
 * and run reports a missing one through onFail so subclasses stop before using
 * mOAuthLoginInstance. run depends on initialize having filled these fields; if it has not, the
 * secret check fails first.
 */
package com.brareno.sns.fragment.naver;

import android.util.Log;
import android.view.WindowManager;

import com.nhn.android.naverlogin.OAuthLogin;
import com.brareno.app.util.PPAppUtil;
import com.brareno.base.exception.PPInitException;
import com.brareno.base.logger.PPLoggerImpl;
import com.brareno.sns.fragment.PPSnsFragment;
import com.brareno.sns.model.SnsProvider;

/* package-private */ abstract class PPNaverFragment extends PPSnsFragment {
    private String mAppSecret;
    private String mAppName;
    /**
     * Package-private so the subclasses can call it; stays null whenever initialize returned
     * early.
     */
    OAuthLogin mOAuthLoginInstance;

    @Override
    public SnsProvider getSnsProvider() {
        return SnsProvider.NAVER;
    }

    @Override
    protected void initialize() {
        mAppSecret = PPAppUtil.getString(getActivity(), "pp_naver_app_secret");
        mAppName = PPAppUtil.getString(getActivity(), "pp_naver_app_name");

        if(mAppSecret == null || mAppName == null) {
            return;
        }

        mOAuthLoginInstance = OAuthLogin.getInstance();
        mOAuthLoginInstance.showDevelopersLog(PPLoggerImpl.isLoggable(Log.DEBUG));
        mOAuthLoginInstance.init(getActivity(),mSnsAppId,mAppSecret,mAppName);
    }

    @Override
    public void onResume() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onResume();
    }

    @Override
    protected boolean run() {
        // The secret is checked first, so when both values are missing only the secret error
        // reaches onFail.
        if(mAppSecret == null) {
            onFail(new PPInitException("Invalid App Secret in AndroidMenifest.xml, insert meta-data com.brareno.sns.Naver.ClientSecret"));
            return false;
        }

        if(mAppName == null) {
            onFail(new PPInitException("Invalid App Name in AndroidMenifest.xml, insert meta-data com.brareno.sns.Naver.ClientName"));
            return false;
        }

        return true;
    }

    @Override
    protected String getResourceAppId() {
        return "pp_naver_app_id";
    }
}
