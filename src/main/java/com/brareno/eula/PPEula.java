package com.brareno.eula;

import android.app.Activity;

import com.brareno.base.callback.PPCallback;
import com.brareno.eula.internal.PPEulaImpl;

/**
 * Consent API for the mobile service, privacy and publisher terms and for advertising consent; use
 * Factory to get the shared instance.
 */
public interface PPEula {
    class Factory {
        private static volatile PPEula instance;

        /**
         * Double-checked locking on PPEula.class. The volatile field ensures a thread that skips
         * the lock sees a fully constructed PPEulaImpl, and only one is ever created.
         */
        public static PPEula getInstance() {
            if (instance == null) {
                synchronized (PPEula.class) {
                    if (instance == null) {
                        instance = new PPEulaImpl();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * 약관 동의 확인. 모바일서비스 약관, 개인정보취급방침 약관에 대해 동의를 하였는지 확인하고 동의하지 않았으면 약관 동의 페이지를 연다.
     *
     * @param callback 콜백
     */
    public void checkPublisherPolicy(Activity activity, PPCallback<Void> callback);

    /**
     * 약관 페이지 열기.
     *
     * @param callback 콜백
     */
    public void openTermsAndPolicy(Activity activity, PPCallback<Void> callback);

    /**
     * 모바일서비스 약관에 대해 동의를 하였는지 확인.
     */
    public boolean isMobileServicePolicy();

    /**
     * 사용자가 Eula 약관 중 모바일서비스 약관에 동의하였는지 여부를 설정
     */
    public void setMobileServicePolicy(boolean agree);


    /**
     * 게임 퍼블리셔 약관에 대해 동의를 하였는지 확인.
     */
    public boolean isPublisherPolicy();

    /**
     * 사용자가 Eula 약관 중 게임 퍼블리셔 약관에 다 동의하였는지 여부를 설정
     */
    public void setPublisherPolicy(boolean agree);


    /**
     * 개인정보취급방침 약관에 대해 동의를 하였는지 확인.
     */
    public boolean isPrivacyPolicy();

    /**
     * 사용자가 Eula 약관 중 개인정보취급방침 약관에 동의하였는지 여부를 설정
     */
    public void setPrivacyPolicy(boolean agree);


    /**
     * 3가지 약관에 대해 모두 동의한 것으로 설정.
     */
    public void setAgreeAllPolicy(boolean agree);


    /**
     * 광고 동의.
     */
    public void updateAdvertiseAgree(boolean adTermsAgree, boolean adNightAgree);

    /**
     * 광고 수신 동의.
     */
    public boolean isAdvertiseTerm();

    /**
     * 야간 광고 수신 동의
     */
    public boolean isAdvertiseNightTerm();
}
