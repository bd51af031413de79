package com.brareno.unity3d;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

/**
 * Unity에서 호출하는 SDK 기능의 목록입니다. 각 호출의 결과는 request id와 함께 Unity로 전달됩니다.<br>
 * The SDK calls a Unity game makes (by name, through JNI). Each result goes back to Unity with the
 * call's request id (see {@link com.brareno.unity.PPUnityMessage}).
 */
abstract class PPFacade {

    protected static PPLogger logger = PPLoggerFactory.getLogger(PPFacade.class);

    abstract void login(String requestId);

    abstract void openMergeToPmangID(String requestId);

    abstract void logout(String requestId);

    abstract void unregisterAnonymousUser(String requestId);

    abstract void certifyValidAccount(String eventCode, String requestId);

    abstract void checkMaintenanceBanner(String requestId);

    abstract void openPromotionBanner(String requestId, String payload);

    abstract void checkPublisherPolicy(String requestId);

    abstract void openTermsAndPolicy(String requestId);

    abstract void openPersonCert(String requestId, String eventCode);

    abstract void openDashboard(String requestId);

    abstract void shareInvitation(boolean isReview, String requestId);

    /**
     * @param profileType NICKNAME, GENDER, IMAGE or AREA
     */
    abstract void openProfile(String profileType, String requestId);

    abstract void openCustomerCenter(String category, String requestId);

    abstract void purchase(String inappId, boolean isFirstPay, String gameData, String requestId);

    abstract void purchase(String inappId, boolean isFirstPay, String gameData, String ci, String ciIssueDate, String requestId);

    abstract void checkPPPermissions(String requestId, String permission);

    abstract void grantPermissions(String requestId, String permission, boolean required, String msg);
}
