/*
 * Runs an SNS sign-in in stages: the provider's own login, then a server OAuth authorize call,
 * then a login, register, SSO register or duplicate-email step picked by the returned mode string.
 * loginBySns gets provider credentials from PPSns and passes them to authorizeGPMOauth behind a
 * PPCallbackDialog. loginByOAuthMode then dispatches on the mode. Each final network reply goes
 * through PPSnsLoginCallback, which turns an account-merge error into a PPMergeConfirmFragment and
 * any other failure into an error dialog. Dialogs, strings and fragment moves all use the activity
 * given at construction, and fragments are only added when it is a PPActivity.
 */
package com.brareno.member.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.brareno.PPActivity;
import com.brareno.R;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.PPBaseError;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.member.PPMemberError;
import com.brareno.member.api.PPLoginSnsApi;
import com.brareno.member.api.model.OAuthAuthorizeResult;
import com.brareno.member.fragment.PPMergeConfirmFragment;
import com.brareno.member.fragment.login.PPLoginSnsDupFragment;
import com.brareno.network.api.model.YN;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.sns.PPSns;
import com.brareno.sns.model.SnsLoginInfo;

import java.util.Locale;
import java.util.Map;

public class PPSnsLoginHelper {

    private static PPLogger logger = PPLoggerFactory.getLogger(PPSnsLoginHelper.class);

    /**
     * Used for every dialog, string lookup and fragment move; the two fragment moves only happen
     * when this is a PPActivity.
     */
    private final Activity activity;

    public PPSnsLoginHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only the success path is overridden here, so after the provider login succeeds the authorize
     * request starts and its result is routed through a progress dialog.
     */
    public void loginBySns(final String provider, final PPCallback<LoginResult> callback) {

        PPSns.loginSns(activity, provider, new PPCallbackWrapped<LoginResult, SnsLoginInfo>(callback) {

            @Override
            public void onSuccess(final SnsLoginInfo snsLoginInfo) {
                final PPCallbackDialog dialog = new PPCallbackDialog<>(activity, mOriginal);
                PPCallbackWrapped<LoginResult, OAuthAuthorizeResult> oAuthCallback =
                        new PPCallbackWrapped<LoginResult, OAuthAuthorizeResult>(dialog) {
                            @Override
                            public void onSuccess(OAuthAuthorizeResult authorizeResult) {
                                loginByOAuthMode(snsLoginInfo, authorizeResult, mOriginal);
                            }
                        };

                // The request must be built before setTask can take it, so the task is created and
                // handed over in a single expression.
                dialog.setTask(authorizeGPMOauth(snsLoginInfo, oAuthCallback));
            }
        });
    }

    public AsyncTask<?, ?, ?> authorizeGPMOauth(SnsLoginInfo snsLoginInfo,
            final PPCallback<OAuthAuthorizeResult> callback) {

        // The provider enum constant is sent as its lower-case name, using the device locale. The
        // empty string and "true" are fixed arguments.
        return PPLoginSnsApi.requestAuthorizeByGPMOauth(
                snsLoginInfo.getProvider().name().toLowerCase(Locale.getDefault()), snsLoginInfo.getProviderId(),
                snsLoginInfo.getAuthCode(), snsLoginInfo.getAccessToken(), "", "true",
                new PPCallback<OAuthAuthorizeResult>(callback) {
                    @Override
                    public void onFail(PPException t) {
                        // An API failure whose error params hold a non-empty gpm_error_msg shows
                        // that server text. Anything else, including missing params or an empty
                        // message, falls through to the generic member error dialog. Both dialogs
                        // are given mCallback.
                        if (t instanceof PPApiException) {
                            Map<String, Object> errorParams = ((PPApiException) t).getErrorParams();
                            if (errorParams != null
                                    && errorParams.containsKey("gpm_error_msg")) {
                                String errorMsg = (String) errorParams.get("gpm_error_msg");
                                if (!TextUtils.isEmpty(errorMsg)) {
                                    PPBaseError.makeErrorDialog(activity, errorMsg, t, mCallback);
                                    return;
                                }
                            }
                        }
                        PPMemberError.showErrorDialog(activity, t, mCallback);
                    }
                });
    }

    public void loginByOAuthMode(
            final SnsLoginInfo snsLoginInfo,
            final OAuthAuthorizeResult authorizeResult,
            PPCallback<LoginResult> callback) {

        // The literal is compared first, so a null mode does not throw. A mode other than the four
        // handled here, or a null one, starts no request and leaves the callback uncalled.
        if ("register".equals(authorizeResult.getMode())) {
            onRegister(snsLoginInfo.getProvider().name().toLowerCase(Locale.getDefault()),
                    snsLoginInfo.getProviderId(), authorizeResult, callback);
        } else if ("login".equals(authorizeResult.getMode())) {
            onLogin(authorizeResult, callback);
        } else if ("dupemail".equals(authorizeResult.getMode())) {
            onDupEmail(snsLoginInfo.getProvider().name().toLowerCase(Locale.getDefault()),
                    snsLoginInfo.getProviderId(), authorizeResult, callback);
        } else if ("setsso".equals(authorizeResult.getMode())) {
            onSso(snsLoginInfo.getProvider().name().toLowerCase(Locale.getDefault()),
                    snsLoginInfo.getProviderId(), authorizeResult, callback);
        }
    }

    private void onRegister(String provider, String providerClientId, OAuthAuthorizeResult oAuthResult, PPCallback<LoginResult> callback) {
        logger.d("SNS Register, Provider : %s, ProviderId %s", provider, providerClientId);

        // Registration needs the provider access token, so without one it returns quietly and no
        // callback fires.
        if (oAuthResult == null || TextUtils.isEmpty(oAuthResult.getProviderAccessToken())) {
            return;
        }

        // register SNS account
        PPLoginSnsApi.requestRegister(provider, providerClientId,
                oAuthResult.getProviderAccessToken(), oAuthResult.getProviderRefreshToken(),
                oAuthResult.getOffline(), false, new PPSnsLoginCallback(oAuthResult, callback));
    }

    private void onLogin(OAuthAuthorizeResult oAuthResult, PPCallback<LoginResult> callback) {
        logger.d("SNS Login");

        // A login by auth code needs the account serial from the authorize result. Without it the
        // method returns and nothing is reported.
        if (oAuthResult == null || TextUtils.isEmpty(oAuthResult.getAccountSrl())) {
            return;
        }

        // login by SNS account
        PPLoginSnsApi.requestLoginByAuthCode(YN.N, oAuthResult.getCode(),
                oAuthResult.getAccountSrl(), new PPSnsLoginCallback(oAuthResult, callback));
    }

    /**
     * Asks the user to log in to the existing account or to register anyway. The positive button
     * means login and any other button means register.
     */
    private void onDupEmail(final String provider, final String providerId, final OAuthAuthorizeResult oAuthResult, final PPCallback<LoginResult> callback) {
        logger.d("SNS DupEamil, Provider : %s, ProviderId %s", provider, providerId);

        if (oAuthResult == null) {
            return;
        }

        // show duplicate login/register dialog
        PPDialogUtil.makeConfirmWithCancelDialog(activity,
                activity.getString(R.string.pp_login_sns_register_duplication), R.string.pp_member_login,
                R.string.pp_member_register, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface orgDialog, int which) {
                        // This register call passes true, while onRegister passes false for the
                        // same request.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            // register SNS account
                            PPLoginSnsApi.requestRegister(provider, providerId,
                                    oAuthResult.getProviderAccessToken(),
                                    oAuthResult.getProviderRefreshToken(), oAuthResult.getOffline(),
                                    true, new PPSnsLoginCallback(oAuthResult, callback));
                        } else {
                            // These keys carry the provider identity and tokens into
                            // PPLoginSnsDupFragment, which continues the login with the existing
                            // account.
                            Bundle args = new Bundle();
                            args.putString("provider", provider);
                            args.putString("providerClientId", providerId);
                            args.putString("accountSrl", oAuthResult.getAccountSrl());
                            args.putString("userId", oAuthResult.getUserid());
                            args.putString("accessToken", oAuthResult.getProviderAccessToken());
                            args.putString("refreshToken", oAuthResult.getProviderRefreshToken());
                            args.putString("offline", oAuthResult.getOffline());

                            // move login w/ SNS account fragment
                            if (activity instanceof PPActivity) {
                                ((PPActivity) activity).addContent(PPLoginSnsDupFragment.class.getName(), args);
                            }
                        }
                    }
                });
    }

    private void onSso(String provider, String providerClientId, OAuthAuthorizeResult oAuthResult, PPCallback<LoginResult> callback) {
        logger.d("SNS Sso, Provider : %s, ProviderId %s", provider, providerClientId);

        // Like onRegister, SSO registration is skipped when there is no provider access token.
        if (oAuthResult == null || TextUtils.isEmpty(oAuthResult.getProviderAccessToken())) {
            return;
        }

        // register SNS account by SSO
        PPLoginSnsApi.requestRegisterBySSO(provider, providerClientId,
                oAuthResult.getProviderAccessToken(), oAuthResult.getProviderRefreshToken(),
                oAuthResult.getOffline(), new PPSnsLoginCallback(oAuthResult, callback));
    }

    /**
     * Shared failure handling for every final SNS request. It keeps the authorize result because a
     * merge error needs its account serial and code to build the merge screen.
     */
    private class PPSnsLoginCallback extends PPCallback<LoginResult> {
        private final OAuthAuthorizeResult oAuthResult;

        private PPSnsLoginCallback(OAuthAuthorizeResult oAuthResult, PPCallback<LoginResult> callback) {
            super(callback);
            this.oAuthResult = oAuthResult;
        }

        @Override
        public void onFail(PPException t) {
            if (t instanceof PPApiException) {
                PPApiException apiException = ((PPApiException) t);
                // A merge-required result code opens the merge confirmation screen instead of
                // showing an error.
                if (apiException.getResultCode().equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)) {
                    // The nickname and the apps list come from the server's error params, and the
                    // account serial and auth code come from the earlier authorize result.
                    Bundle args = new Bundle();
                    args.putString("snsMerge", "login");
                    args.putString("accountSrl", oAuthResult.getAccountSrl());
                    args.putString("nickname",
                            (String) apiException.getErrorParams().get("nickname"));
                    args.putString("authCode", oAuthResult.getCode());
                    args.putString("mergeApps", (String) apiException.getErrorParams().get("apps"));

                    // move fragment
                    if (activity instanceof PPActivity) {
                        ((PPActivity) activity).addContent(PPMergeConfirmFragment.class.getName(), args);
                    }

                    // Returning here means a merge case never also shows the error dialog, and in
                    // that case mCallback is not handed on at this point.
                    return;
                }
            }

            // Every other failure, including any non-API exception, is shown as a member error
            // dialog that is given the wrapped callback.
            PPMemberError.showErrorDialog(activity, t, mCallback);
        }
    }
}
