/*
 * Turns each PPFacade command into a launch of PPUnityActivity from the current Unity activity:
 * the Intent's "command" extra names the operation, "request_id" carries the caller's id, and some
 * commands add their own extras. Every method only logs and starts the activity; none waits for or
 * returns a result. The extra keys are string literals repeated in each method rather than shared
 * constants, so a key changed in one method stays unchanged in the others.
 */
package com.brareno.unity3d;

import android.app.Activity;
import android.content.Intent;

import com.brareno.unity.PPUnityReflection;

public class PPFacadeWrapper extends PPFacade {
    /**
     * These overrides have no access modifier, which Java allows only if PPFacade declares them
     * package-private too, so they are callable only from within com.brareno.unity3d.
     */
    @Override
    void login(String requestId) {
        // Login, merge, logout, anonymous unregister, maintenance check, publisher policy, terms
        // and dashboard send only the command and request id.
        logger.d("login");
        Activity activity = PPUnityReflection.getUnityActivity();
        Intent i = new Intent(activity, PPUnityActivity.class);
        i.putExtra("command", PPUnityActivity.COMMAND_LOGIN);
        i.putExtra("request_id", requestId);
        // startActivity is called on whatever activity PPUnityReflection returns at call time;
        // nothing is kept between calls.
        activity.startActivity(i);
    }

    @Override
    void openMergeToPmangID(String requestId) {
        logger.d("openMergeToPmangID");
        Activity activity = PPUnityReflection.getUnityActivity();
        Intent i = new Intent(activity, PPUnityActivity.class);
        i.putExtra("command", PPUnityActivity.COMMAND_MERGE);
        i.putExtra("request_id", requestId);
        activity.startActivity(i);
    }

    @Override
    void logout(String requestId) {
        logger.d("logout");
        Activity activity = PPUnityReflection.getUnityActivity();
        Intent i = new Intent(activity, PPUnityActivity.class);
        i.putExtra("command", PPUnityActivity.COMMAND_LOGOUT);
        i.putExtra("request_id", requestId);
        activity.startActivity(i);
    }

    @Override
    void unregisterAnonymousUser(String requestId) {
        logger.d("unregisterAnonymousUser");
        Activity activity = PPUnityReflection.getUnityActivity();
        Intent i = new Intent(activity, PPUnityActivity.class);
        i.putExtra("command", PPUnityActivity.COMMAND_UNREGISTER_ANONYMOUS);
        // The command constants live in PPUnityActivity, so adding a command here needs a matching
        // constant there.
        i.putExtra("request_id", requestId);
        activity.startActivity(i);
    }

    @Override
    void certifyValidAccount(String eventCode, String requestId) {
        logger.d("certifyValidAccount");
        Activity activity = PPUnityReflection.getUnityActivity();
        Intent i = new Intent(activity, PPUnityActivity.class);
        i.putExtra("command", PPUnityActivity.COMMAND_CERTIFY_VALID_ACCOUNT);
        i.putExtra("request_id", requestId);
        // Unlike openPersonCert, which takes requestId first, this method receives eventCode
        // first; both store it under the key eventCode.
        i.putExtra("eventCode", eventCode);
        activity.startActivity(i);
    }

    @Override
    void checkMaintenanceBanner(String requestId) {
        logger.d("checkMaintenanceBanner");
        Activity activity = PPUnityReflection.getUnityActivity();
        Intent i = new Intent(activity, PPUnityActivity.class);
        i.putExtra("command", PPUnityActivity.COMMAND_CHECK_MAINTENANCE_BANNER);
        i.putExtra("request_id", requestId);
        activity.startActivity(i);
    }

    @Override
    void openPromotionBanner(String requestId, String payload) {
        logger.d("openPromotionBanner");

        Activity activity = PPUnityReflection.getUnityActivity();
        Intent i = new Intent(activity, PPUnityActivity.class);
        i.putExtra("command", PPUnityActivity.COMMAND_OPEN_PROMOTION_BANNER);
        i.putExtra("request_id", requestId);
        // The promotion payload travels as a plain String extra; this method does not parse or
        // check it.
        i.putExtra("payload", payload);
        activity.startActivity(i);
    }

    @Override
    void checkPublisherPolicy(String requestId) {
        logger.d("checkPublisherPolicy");

        Activity activity = PPUnityReflection.getUnityActivity();
        Intent i = new Intent(activity, PPUnityActivity.class);
        i.putExtra("command", PPUnityActivity.COMMAND_CHECK_PUBLISHER_POLICY);
        i.putExtra("request_id", requestId);
        activity.startActivity(i);
    }

    @Override
    void openTermsAndPolicy(String requestId) {
        logger.d("openTermsAndPolicy");

        Activity activity = PPUnityReflection.getUnityActivity();
        Intent i = new Intent(activity, PPUnityActivity.class);
        i.putExtra("command", PPUnityActivity.COMMAND_OPEN_TERMS_AND_POLICY);
        i.putExtra("request_id", requestId);
        activity.startActivity(i);
    }

    @Override
    void openPersonCert(String requestId, String eventCode) {
        logger.d("openPersonCert");

        Activity activity = PPUnityReflection.getUnityActivity();
        Intent i = new Intent(activity, PPUnityActivity.class);
        // request_id is put before command here, which changes only insertion order, since extras
        // are looked up by key.
        i.putExtra("request_id", requestId);
        i.putExtra("command", PPUnityActivity.COMMAND_OPEN_PERSON_CERT);
        i.putExtra("eventCode", eventCode);
        activity.startActivity(i);
    }

    @Override
    void openDashboard(String requestId) {
        logger.d("openDashboard");

        Activity activity = PPUnityReflection.getUnityActivity();
        Intent i = new Intent(activity, PPUnityActivity.class);
        i.putExtra("command", PPUnityActivity.COMMAND_OPEN_DASHBOARD);
        i.putExtra("request_id", requestId);
        activity.startActivity(i);
    }

    @Override
    void shareInvitation(boolean isReview, String requestId) {
        logger.d("shareInvitation");

        Activity activity = PPUnityReflection.getUnityActivity();
        Intent i = new Intent(activity, PPUnityActivity.class);
        i.putExtra("command", PPUnityActivity.COMMAND_SHARE_INVITATION);
        i.putExtra("request_id", requestId);
        // isReview goes in as a boolean extra, so it has to be read back with a boolean getter,
        // not as a string.
        i.putExtra("isReview", isReview);
        activity.startActivity(i);
    }

    @Override
    void openProfile(String profileType, String requestId) {
        // Only this command puts its argument into the log line, e.g. openProfile:friend for
        // profileType friend.
        logger.d("openProfile:" + profileType);

        Activity activity = PPUnityReflection.getUnityActivity();
        Intent i = new Intent(activity, PPUnityActivity.class);
        i.putExtra("command", PPUnityActivity.COMMAND_OPEN_PROFILE);
        i.putExtra("request_id", requestId);
        i.putExtra("profileType", profileType);
        activity.startActivity(i);
    }

    @Override
    void openCustomerCenter(String category, String requestId) {
        logger.d("openCustomerCenter");

        Activity activity = PPUnityReflection.getUnityActivity();
        Intent i = new Intent(activity, PPUnityActivity.class);
        i.putExtra("command", PPUnityActivity.COMMAND_OPEN_CUSTOMER_CENTER);
        i.putExtra("request_id", requestId);
        i.putExtra("category", category);
        // category is stored even when null; the extra then reads back as null.
        activity.startActivity(i);
    }

    @Override
    void purchase(String inappId, boolean isFirstPay, String gameData, String requestId) {
        logger.d("purchase");

        Activity activity = PPUnityReflection.getUnityActivity();
        Intent i = new Intent(activity, PPUnityActivity.class);
        i.putExtra("command", PPUnityActivity.COMMAND_PURCHASE);
        i.putExtra("request_id", requestId);
        // The in-app id travels as storeInAppId and gameData as userPayload, names that differ
        // from the parameters.
        i.putExtra("storeInAppId", inappId);
        i.putExtra("isFirstPay", isFirstPay);
        i.putExtra("userPayload", gameData);
        activity.startActivity(i);
    }

    @Override
    void purchase(String inappId, boolean isFirstPay, String gameData, String ci, String ciIssueDate, String requestId) {
        logger.d("purchase ci");

        Activity activity = PPUnityReflection.getUnityActivity();
        Intent i = new Intent(activity, PPUnityActivity.class);
        // Same extras as the plain purchase plus ci and ciIssueDate, under a separate
        // COMMAND_PURCHASE_CI so the two purchase flows arrive distinguishable.
        i.putExtra("command", PPUnityActivity.COMMAND_PURCHASE_CI);
        i.putExtra("request_id", requestId);
        i.putExtra("storeInAppId", inappId);
        i.putExtra("isFirstPay", isFirstPay);
        i.putExtra("userPayload", gameData);
        i.putExtra("ci", ci);
        // ciIssueDate is passed as a String; no format is checked here.
        i.putExtra("ciIssueDate", ciIssueDate);
        activity.startActivity(i);
    }

    @Override
    void checkPPPermissions(String requestId, String permission) {
        // Logs as checkPermissions; the permission string is forwarded as given.
        logger.d("checkPermissions");

        Activity activity = PPUnityReflection.getUnityActivity();
        Intent i = new Intent(activity, PPUnityActivity.class);
        i.putExtra("command", PPUnityActivity.COMMAND_CHECK_PERMISSIONS);
        i.putExtra("request_id", requestId);
        i.putExtra("permission", permission);
        activity.startActivity(i);
    }

    @Override
    void grantPermissions(String requestId, String permission, boolean required, String msg) {
        logger.d("grantPermissions");

        Activity activity = PPUnityReflection.getUnityActivity();
        Intent i = new Intent(activity, PPUnityActivity.class);
        i.putExtra("command", PPUnityActivity.COMMAND_GRANT_PERMISSIONS);
        i.putExtra("request_id", requestId);
        i.putExtra("permission", permission);
        // required is a boolean extra and the message text is stored under popupMessage, not msg.
        i.putExtra("required", required);
        i.putExtra("popupMessage", msg);

        activity.startActivity(i);
    }

}
