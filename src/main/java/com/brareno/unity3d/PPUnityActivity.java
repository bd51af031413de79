/*
 * Runs one SDK job per launch for a Unity call and sends its result back. onCreate reads the
 * command code and request id from the launching intent. It builds a single PPUnityWrapperCallback
 * for this activity and that id, then hands both to run, which switches on the code and calls the
 * matching SDK entry point with this activity as host. Screens those jobs open report back through
 * onActivityResult, which forwards to PPCallbackManager. Each command reads its own extras inside
 * its case, so a new command needs a code here, a case in run and the matching extras from the
 * caller.
 */
package com.brareno.unity3d;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.auth.PPAuth;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.banner.PPBanner;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPInitException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.manager.PPPermissionManager;
import com.brareno.customercenter.PPCustomerCenter;
import com.brareno.eula.PPEula;
import com.brareno.member.PPMember;
import com.brareno.member.model.PPAccount;
import com.brareno.purchase.PPPurchase;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.unity.callback.PPUnityWrapperCallback;

import java.util.List;
import java.util.Map;

/**
 * Unity의 호출({@link PPFacadeWrapper})을 받아 SDK 기능을 실행하는 화면 없는 Activity입니다.<br>
 * A UI-less activity started by {@link PPFacadeWrapper}: it reads the "command" and "request_id"
 * extras, runs the matching SDK job with this activity as host, and finishes when the job's result
 * has been sent to Unity through {@link PPUnityWrapperCallback}.
 */
public class PPUnityActivity extends Activity {

    private static PPLogger logger = PPLoggerFactory.getLogger(PPUnityActivity.class);

    /**
     * Codes the caller puts in the "command" extra. A missing extra reads as 0, which matches no
     * code here and lands in run's default branch. The codes must stay distinct, because run
     * switches on them.
     */
    static final int COMMAND_CHECK_MAINTENANCE_BANNER = 1;
    static final int COMMAND_LOGIN = 10;
    static final int COMMAND_MERGE = 20;
    static final int COMMAND_LOGOUT = 30;
    static final int COMMAND_UNREGISTER_ANONYMOUS = 40;
    static final int COMMAND_CERTIFY_VALID_ACCOUNT = 50;
    static final int COMMAND_CHECK_PUBLISHER_POLICY = 200;
    static final int COMMAND_OPEN_TERMS_AND_POLICY = 210;
    static final int COMMAND_OPEN_PERSON_CERT = 300;
    static final int COMMAND_OPEN_PROMOTION_BANNER = 400;
    static final int COMMAND_OPEN_DASHBOARD = 500;
    static final int COMMAND_SHARE_INVITATION = 510;
    static final int COMMAND_OPEN_PROFILE = 520;
    static final int COMMAND_OPEN_CUSTOMER_CENTER = 600;
    static final int COMMAND_PURCHASE = 700;
    static final int COMMAND_PURCHASE_CI = 710;
    static final int COMMAND_GRANT_PERMISSIONS = 900;
    static final int COMMAND_CHECK_PERMISSIONS = 910;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A re-created activity does not start the job again; the result of the job already
        // started still comes back through onActivityResult.
        if (savedInstanceState != null) {
            return;
        }

        Intent intent = getIntent();
        int command = intent.getIntExtra("command", 0);
        // Null when the extra is absent; the callback receives the id as it is, and PPUnityMessage
        // then sends it as JSON null.
        String requestId = intent.getStringExtra("request_id");
        logger.i("command : %d, request_id : %s", command, requestId);

        // One callback object serves every command: it is typed Object here, and run narrows it
        // with a cast in each case that needs a specific result type.
        PPUnityWrapperCallback<Object> callback = new PPUnityWrapperCallback<>(this, requestId);
        try {
            run(command, intent, callback);
        } catch (PPException e) {
            // Argument errors are thrown by the SDK calls instead of being passed to the callback.
            callback.onFail(e);
        }
    }

    /**
     * The raw parameter and unchecked casts compile because generics are erased, so none of these
     * casts can fail at run time.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void run(int command, Intent intent, PPUnityWrapperCallback callback) {
        switch (command) {
            case COMMAND_CHECK_MAINTENANCE_BANNER:
                PPBanner.Factory.getInstance().checkMaintenanceBanner(this, callback);
                break;
            case COMMAND_LOGIN:
                PPMember.Factory.getInstance().login(this, (PPUnityWrapperCallback<LoginResult>) callback);
                break;
            case COMMAND_MERGE:
                PPMember.Factory.getInstance().merge(this, (PPUnityWrapperCallback<PPAccount>) callback);
                break;
            case COMMAND_LOGOUT:
                PPMember.Factory.getInstance().logout(this, (PPUnityWrapperCallback<Boolean>) callback);
                break;
            case COMMAND_UNREGISTER_ANONYMOUS:
                PPMember.Factory.getInstance().unregisterAnonymous(this, (PPUnityWrapperCallback<Boolean>) callback);
                break;
            case COMMAND_CERTIFY_VALID_ACCOUNT:
                // eventCode is null when the caller did not set it, and the SDK call receives that
                // null.
                PPMember.Factory.getInstance().certifyValidAccount(this, intent.getStringExtra("eventCode"),
                        (PPUnityWrapperCallback<PPAccount>) callback);
                break;
            case COMMAND_CHECK_PUBLISHER_POLICY:
                PPEula.Factory.getInstance().checkPublisherPolicy(this, callback);
                break;
            case COMMAND_OPEN_TERMS_AND_POLICY:
                PPEula.Factory.getInstance().openTermsAndPolicy(this, callback);
                break;
            case COMMAND_OPEN_PERSON_CERT:
                PPAuth.Factory.getInstance().openPersonCert(this, intent.getStringExtra("eventCode"), callback);
                break;
            case COMMAND_OPEN_PROMOTION_BANNER:
                PPBanner.Factory.getInstance().openPromotionBanner(this, intent.getStringExtra("payload"), callback);
                break;
            case COMMAND_OPEN_DASHBOARD:
                PPMember.Factory.getInstance().openDashboard(this, (PPUnityWrapperCallback<PPAccount>) callback);
                break;
            case COMMAND_SHARE_INVITATION:
                // A missing isReview extra reads as false.
                PPMember.Factory.getInstance().shareInvitation(this, intent.getBooleanExtra("isReview", false), callback);
                break;
            case COMMAND_OPEN_PROFILE:
                PPMember.Factory.getInstance().openProfile(this, intent.getStringExtra("profileType"),
                        (PPUnityWrapperCallback<Map<String, String>>) callback);
                break;
            case COMMAND_OPEN_CUSTOMER_CENTER:
                PPCustomerCenter.Factory.getInstance().openCustomerCenter(this, intent.getStringExtra("category"), callback);
                break;
            case COMMAND_PURCHASE:
                // Absent string extras arrive as null, and a missing isFirstPay reads as false.
                PPPurchase.Factory.getInstance().purchase(this, intent.getStringExtra("storeInAppId"),
                        intent.getBooleanExtra("isFirstPay", false), intent.getStringExtra("userPayload"),
                        (PPUnityWrapperCallback<IAPResult>) callback);
                break;
            case COMMAND_PURCHASE_CI:
                // Same purchase with the CI and its issue date added; it has its own code so that
                // the plain purchase keeps the shorter SDK overload.
                PPPurchase.Factory.getInstance().purchase(this, intent.getStringExtra("storeInAppId"),
                        intent.getBooleanExtra("isFirstPay", false), intent.getStringExtra("userPayload"),
                        intent.getStringExtra("ci"), intent.getStringExtra("ciIssueDate"),
                        (PPUnityWrapperCallback<IAPResult>) callback);
                break;
            case COMMAND_GRANT_PERMISSIONS:
                // toPermissions runs before grantPermissions, so a missing permission extra throws
                // here and no permission request starts; required defaults to false and
                // popupMessage may be null.
                PPPermissionManager.grantPermissions(this, toPermissions(intent.getStringExtra("permission")),
                        intent.getBooleanExtra("required", false), intent.getStringExtra("popupMessage"), callback);
                break;
            case COMMAND_CHECK_PERMISSIONS: {
                // true when every permission asked about is granted.
                List<String> denied = PPPermissionManager.getDeniedPermissions(this,
                        toPermissions(intent.getStringExtra("permission")));
                callback.onSuccess(denied.isEmpty());
                break;
            }
            default:
                // Reached for code 0 (no extra) or any value not listed, such as 100.
                throw new PPInitException("Unknown command : " + command);
        }
    }

    /**
     * Unity passes the permissions as one string; several are separated by commas.
     */
    private static String[] toPermissions(String permission) {
        // A null string has nothing to split, so it is rejected instead of being read as an empty
        // list.
        if (permission == null) {
            throw new PPInitException("Argument 'permission' cannot be null");
        }
        // 'a, b' splits to 'a' and ' b', and the loop trims them to 'a' and 'b'. 'a,,b' keeps an
        // empty middle entry, while 'a,' gives only 'a' because split drops trailing empty
        // strings.
        String[] permissions = permission.split(",");
        for (int i = 0; i < permissions.length; i++) {
            permissions[i] = permissions[i].trim();
        }
        return permissions;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so the platform's own handling is kept before the SDK's callbacks see
        // the result.
        super.onActivityResult(requestCode, resultCode, data);
        // Screens started by the SDK jobs report back here; the registered callback gets the result.
        PPCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
