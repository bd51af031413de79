/*
 * Keeps the user's agreement to three policies and to ad and night-ad messages as string flags in
 * PPDataCacheManager, and decides when the terms page must be shown. checkPublisherPolicy is the
 * entry point. For a logged-in user it first clears the cached flags if the SDK version changed.
 * It succeeds at once when mobile-service and privacy are both cached as agreed; otherwise it asks
 * the server, then copies the answer into the cache or opens PPPublishPolicyFragment. Ad-consent
 * changes go to the server first when the user is logged in, are cached, and are confirmed with a
 * toast.
 */
package com.brareno.eula.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.PPActivity;
import com.brareno.R;
import com.brareno.app.PPApp;
import com.brareno.auth.PPAuth;
import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPException;
import com.brareno.base.fragment.PPWebFragment;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.model.PPArguBundle;
import com.brareno.base.util.PPDateUtil;
import com.brareno.eula.PPEula;
import com.brareno.eula.PPEulaConfig;
import com.brareno.eula.api.PPEulaApi;
import com.brareno.eula.api.model.PolicyStatus;
import com.brareno.eula.fragment.PPPublishPolicyFragment;
import com.brareno.network.api.model.YN;
import com.brareno.network.util.PPUriUtil;

import java.util.Locale;

public class PPEulaImpl implements PPEula {
    //이전에 약관을 확인한 SDK 버전, 버전이 바뀌면 저장된 동의 정보를 초기화
    private static final String KEY_EULA_VERSION = "pp_eula_version";

    //게임퍼블리셔약관 동의 여부
    private static final String KEY_EULA_PUBLISHER_POLICY = "isAgreePublisherPolicy";
    //개인정보 취급방침 동의 여부
    private static final String KEY_EULA_PRIVACY_POLICY = "isAgreePrivacyPolicy";
    //모바일서비스 약관 동의 여부
    private static final String KEY_EULA_MOBILE_SERVICE_POLICY = "isAgreeMobileServicePolicy";

    //광고 수신 동의
    private static final String KEY_EULA_ADVERTISE = "isAgreeAdvertisePolicy";
    //야간 광고 수신 동의
    private static final String KEY_EULA_ADVERTISE_NIGHT = "isAgreeAdvertiseNightPolicy";
    //광고 수신 동의 일시
    private static final String KEY_EULA_ADVERTISE_DATE = "agreeAdvertisePolicyDt";


    private static PPLogger logger = PPLoggerFactory.getLogger(PPEula.class);

    @Override
    public void checkPublisherPolicy(final Activity activity, final PPCallback<Void> callback) {
        logger.i("checkPublisherPolicy");

        boolean isLogin = PPAuth.Factory.getInstance().isLogin();
        String sdkVersion = PPBase.Factory.getInstance().getSdkVersion();

        if (isLogin) {
            // Any stored version other than the current one, including none, clears all six
            // consent keys before the version is saved. Guests never get this reset.
            if (!sdkVersion.equals(PPDataCacheManager.getString(KEY_EULA_VERSION, null))) {
                clearAllPolicy();
                PPDataCacheManager.putString(KEY_EULA_VERSION, sdkVersion);
            }
        }

        // Only mobile-service and privacy are required; the publisher flag plays no part here.
        if (isAgreeAllEula()) {
            callback.onSuccess(null);
            return;
        }


        //약관 팝업 띄우기
        if (!isLogin) {
            // A guest always goes straight to the terms page, with no server check.
            openPublishPolicy(activity, callback);
        } else {
            //아직 동의 하지 않았지만 세부 동의상태가 다른 경우 가 있을 수 있음
            logger.i("requestEulaState");
            PPEulaApi.requestEulaState(new PPCallbackWrapped<Void, PolicyStatus>(callback) {
                @Override
                public void onSuccess(PolicyStatus policyStatus) {
                    // If either required consent is null or N on the server, the page opens.
                    // Otherwise the server's state replaces the cache, and the publisher flag is
                    // taken from pmangEulaYn.
                    if (policyStatus.getMobileServiceEulaYn() == null || policyStatus.getMobileServiceEulaYn() == YN.N
                            || policyStatus.getPrivacyEulaYn() == null || policyStatus.getPrivacyEulaYn() == YN.N) {
                        logger.d("necessary terms disagree");
                        openPublishPolicy(activity, mOriginal);
                    } else {
                        setPublisherPolicy(policyStatus.getPmangEulaYn() == YN.Y);
                        setPrivacyPolicy(policyStatus.getPrivacyEulaYn() == YN.Y);
                        setMobileServicePolicy(policyStatus.getMobileServiceEulaYn() == YN.Y);
                        // This also shows the ad-consent toast, even though the user made no
                        // choice on this path.
                        setAgreeAdvertise(policyStatus.getAdTermsAgreeYn() == YN.Y,
                                policyStatus.getAdNightAgreeYn() == YN.Y,
                                policyStatus.getAdTermsAgreeDt() == null ? null : policyStatus.getAdTermsAgreeDt().getTime());

                        mOriginal.onSuccess(null);
                    }
                }

                @Override
                public void onFail(PPException e) {
                    logger.w("requestEulaState fail");
                    // A failed status request falls back to showing the page instead of failing
                    // the caller.
                    openPublishPolicy(activity, mOriginal);
                }
            });
        }
    }

    private void openPublishPolicy(Activity activity, PPCallback<Void> callback) {
        logger.i("openPublishPolicy");

        Intent intent = new Intent(activity, PPActivity.class);
        intent.putExtra("content", PPPublishPolicyFragment.class.getName());
        // The request code comes from PPCallbackManager.registerCallback, which links the page's
        // result to the wrapped caller callback.
        activity.startActivityForResult(intent, PPCallbackManager.registerCallback(new PPCallbackWrapped<Void, Boolean>(callback)));
    }

    public boolean isAgreeAllEula() {
        logger.i("isAgreeAllEula");
        // Returns true only when both required keys hold the exact string "true".
        if (!isMobileServicePolicy() || !isPrivacyPolicy()) {
            logger.d("necessary terms disagree");
            return false;
        }
        return true;
    }

    @Override
    public boolean isMobileServicePolicy() {
        // Flags are stored as strings, and a missing key reads as "false", so any value other than
        // "true" counts as not agreed.
        return "true".equals(PPDataCacheManager.getString(KEY_EULA_MOBILE_SERVICE_POLICY, "false"));
    }

    @Override
    public void setMobileServicePolicy(boolean agree) {
        PPDataCacheManager.putString(KEY_EULA_MOBILE_SERVICE_POLICY, Boolean.toString(agree));
    }

    @Override
    public boolean isPublisherPolicy() {
        return "true".equals(PPDataCacheManager.getString(KEY_EULA_PUBLISHER_POLICY, "false"));
    }

    @Override
    public void setPublisherPolicy(boolean agree) {
        PPDataCacheManager.putString(KEY_EULA_PUBLISHER_POLICY, Boolean.toString(agree));
    }

    @Override
    public boolean isPrivacyPolicy() {
        return "true".equals(PPDataCacheManager.getString(KEY_EULA_PRIVACY_POLICY, "false"));
    }

    @Override
    public void setPrivacyPolicy(boolean agree) {
        PPDataCacheManager.putString(KEY_EULA_PRIVACY_POLICY, Boolean.toString(agree));
    }

    /**
     * Removes the six consent keys but not the version key; checkPublisherPolicy saves the version
     * itself after calling this.
     */
    public void clearAllPolicy() {
        logger.i("clearAllPolicy");
        PPDataCacheManager.remove(KEY_EULA_PUBLISHER_POLICY);
        PPDataCacheManager.remove(KEY_EULA_PRIVACY_POLICY);
        PPDataCacheManager.remove(KEY_EULA_MOBILE_SERVICE_POLICY);
        PPDataCacheManager.remove(KEY_EULA_ADVERTISE);
        PPDataCacheManager.remove(KEY_EULA_ADVERTISE_NIGHT);
        PPDataCacheManager.remove(KEY_EULA_ADVERTISE_DATE);
    }

    @Override
    public void openTermsAndPolicy(Activity activity, PPCallback<Void> callback) {
        logger.i("openTermsAndPolicy");
        // %d needs getAppId to return an integer type, otherwise String.format throws
        // IllegalFormatConversionException.
        String address = String.format(Locale.getDefault(), "/mobile/policies/terms?app_id=%d", PPApp.getAppId());
        address = PPUriUtil.makeApiUrl(address);

        Intent intent = new Intent(activity, PPActivity.class);
        intent.putExtra("content", PPWebFragment.class.getName());
        intent.putExtra("bundle", new PPArguBundle().putString("address", address).getBundle());

        // Failure from the terms page is reported to the caller as success.
        activity.startActivityForResult(intent, PPCallbackManager.registerCallback(new PPCallbackWrapped<Void, Object>(callback){
            @Override
            public void onFail(PPException pe) {
                super.onOriginalSuccess(null);
            }
        }));
    }

    @Override
    public void setAgreeAllPolicy(boolean agree) {
        logger.i("setAgreeAllPolicy, agree : %b", agree);
        // Writes only the three policy flags and leaves the ad flags untouched.
        PPDataCacheManager.putString(KEY_EULA_PUBLISHER_POLICY, Boolean.toString(agree));
        PPDataCacheManager.putString(KEY_EULA_PRIVACY_POLICY, Boolean.toString(agree));
        PPDataCacheManager.putString(KEY_EULA_MOBILE_SERVICE_POLICY, Boolean.toString(agree));
    }

    @Override
    public void updateAdvertiseAgree(final boolean adTermsAgree, final boolean adNightAgree) {
        logger.i("updateAdvertiseAgree, adTerms : %b, adNightTerms : %b", adTermsAgree, adNightAgree);

        // 로그인 한 경우만 서버에서 처리
        if (PPAuth.Factory.getInstance().isLogin()) {
            // When logged in, the cache and toast change only on the server's success callback. A
            // guest's choice is stored locally straight away.
            PPEulaApi.registerAdvertisePolicy(adTermsAgree, adNightAgree, new PPCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    setAgreeAdvertise(adTermsAgree, adNightAgree, PPDateUtil.getTodayDay());
                }
            });
        } else {
            setAgreeAdvertise(adTermsAgree, adNightAgree, PPDateUtil.getTodayDay());
        }
    }

    public void setAgreeAdvertise(boolean adTermsAgree, boolean adNightAgree, Long agreeTime) {
        logger.i("setAgreeAdvertise, adTerms: %b, adNight: %b, agreeTime: %d", adTermsAgree, adNightAgree, agreeTime);
        PPDataCacheManager.putString(KEY_EULA_ADVERTISE, Boolean.toString(adTermsAgree));
        // With night marketing disabled, the night flag is not written and keeps its earlier
        // value.
        if (PPEulaConfig.useMarketingNight()) {
            PPDataCacheManager.putString(KEY_EULA_ADVERTISE_NIGHT, Boolean.toString(adNightAgree));
        }
        // A null time removes the stored date instead of storing a placeholder.
        if (agreeTime == null) {
            PPDataCacheManager.remove(KEY_EULA_ADVERTISE_DATE);
        } else {
            PPDataCacheManager.putLong(KEY_EULA_ADVERTISE_DATE, agreeTime);
        }

        Context context = PPBase.Factory.getInstance().getAppContext();
        // Runs on every call, whether it comes from a user choice, the agree link or a server
        // sync.
        showEulaConfirmToast(context, adTermsAgree, adNightAgree);
    }

    @Override
    public boolean isAdvertiseTerm() {
        return "true".equals(PPDataCacheManager.getString(KEY_EULA_ADVERTISE, "false"));
    }

    @Override
    public boolean isAdvertiseNightTerm() {
        return "true".equals(PPDataCacheManager.getString(KEY_EULA_ADVERTISE_NIGHT, "false"));
    }

    private void showEulaConfirmToast(Context context, boolean adTermsAgree, boolean adNightAgree) {
        String now = PPDateUtil.getTodayKor();
        String message;
        // With night marketing enabled, the toast names both choices using the allow or refuse
        // text. Otherwise it names only the ad choice, and agreement uses the separate
        // pp_eula_advertise_agree text.
        if (PPEulaConfig.useMarketingNight()) {
            String adTermsAgreeStr = context.getString(adTermsAgree ? R.string.pp_eula_advertise_allow : R.string.pp_eula_advertise_refuse);
            String adNightAgreeStr = context.getString(adNightAgree ? R.string.pp_eula_advertise_allow : R.string.pp_eula_advertise_refuse);
            message = now + " " + context.getString(R.string.pp_eula_advertise_night_confirm, adTermsAgreeStr, adNightAgreeStr);
        } else {
            String adTermsAgreeStr = context.getString(adTermsAgree ? R.string.pp_eula_advertise_agree : R.string.pp_eula_advertise_refuse);
            message = now + " " + context.getString(R.string.pp_eula_advertise_confirm, adTermsAgreeStr);
        }

        // A custom TextView replaces the default toast view: black text on pp_noti_bg, padded 40,
        // 30, 40 and 50 pixels on the left, top, right and bottom.
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        TextView text = new TextView(context);
        text.setTextColor(Color.BLACK);
        text.setBackgroundResource(R.drawable.pp_noti_bg);
        text.setGravity(Gravity.CENTER);
        text.setText(message);
        text.setPadding(40, 30, 40, 50);
        toast.setView(text);
        toast.show();
    }
}
