/*
 * Decides whether the signed-in member can continue, based on auth info fetched from the server,
 * and opens a transform screen when a choice or login is needed. The public entry points
 * `checkAuthInfo` and `checkMerge` both go through `requestAuthInfo`, which first sends the user
 * through person cert whenever the server asks for adult auth and then fetches the info again. Any
 * screen that is opened finishes through `getLoginPostCallback`, which runs
 * `PPLoginHelper.loginMemberPostFlow` before the caller gets a `PPAccount`. A separate cached
 * "validAccount" flag is kept through `PPDataCacheManager`.
 */
package com.brareno.member.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.brareno.PPActivity;
import com.brareno.PPLoginCallback;
import com.brareno.R;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.model.PPArguBundle;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.member.api.PPAuthApi;
import com.brareno.member.api.model.AuthInfo;
import com.brareno.member.fragment.login.PPLoginTransformFragment;
import com.brareno.member.fragment.transform.PPExceedTransformFragment;
import com.brareno.member.fragment.transform.PPMergeTransformFragment;
import com.brareno.member.model.PPAccount;
import com.brareno.network.api.model.YN;

public class PPCiHelper {

    /**
     * Reports success with an empty `PPAccount` when no action is needed. Otherwise it shows a
     * confirm dialog, and on confirm opens the exceed screen, whose login result is returned as a
     * `PPAccount` built from that `LoginResult`.
     */
    public static void checkAuthInfo(final Activity activity, final String eventCode,
            final boolean showCloseButton, final PPCallback<PPAccount> callback) {

        // Passed to person cert as its status whenever `requestAuthInfo` finds that adult auth is
        // required.
        final String status = "custom";

        requestAuthInfo(activity, status, eventCode, new PPCallbackWrapped<PPAccount, AuthInfo>(callback) {

            @Override
            public void onSuccess(final AuthInfo authInfo) {
                // A status of "OK" ends the check at once, without looking at the pmangid count.
                if ("OK".equals(authInfo.getCiStatus())) {
                    onOriginalSuccess(new PPAccount());
                } else if (authInfo.getPmangids() == null || authInfo.getPmangids().size() < authInfo.getLimitCount()) {
                    onOriginalSuccess(new PPAccount());
                } else {

                    final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Any result other than the positive button, including the negative
                            // one, is reported as a `PPCancelException` through the wrapper's
                            // `onFail`.
                            if (DialogInterface.BUTTON_POSITIVE != which) {
                                onFail(new PPCancelException());
                                return;
                            }

                            // The chain runs in this order: screen result, then the post-login
                            // flow, then conversion to a `PPAccount` for the caller's callback.
                            final PPLoginCallback loginCallback = getLoginPostCallback(activity, new PPCallbackWrapped<PPAccount, LoginResult>(callback) {
                                @Override
                                public void onSuccess(LoginResult loginResult) {
                                    onOriginalSuccess(new PPAccount(loginResult));
                                }
                            });

                            Intent intent = new Intent(activity, PPActivity.class);

                            // The screen is picked by fragment class name under "content", and its
                            // arguments go under "bundle", including the fetched `authInfo`.
                            intent.putExtra("content", PPExceedTransformFragment.class.getName());
                            intent.putExtra("bundle", new PPArguBundle()
                                    .putBoolean("isCloseButton", showCloseButton)
                                    .putSerializable("authInfo", authInfo)
                                    .getBundle());

                            // The id returned for the registered callback is used as the request
                            // code of `startActivityForResult`.
                            int callbackId = PPCallbackManager
                                    .registerCallback(new PPCallbackWrapped<LoginResult, Object>(loginCallback) {
                                        @Override
                                        public void onSuccess(Object data) {
                                            // A null screen result is passed on as a null
                                            // `LoginResult` rather than being treated as a
                                            // failure.
                                            LoginResult loginResult = (data == null) ? null : (LoginResult) data;
                                            super.onOriginalSuccess(loginResult);
                                        }
                                    });
                            activity.startActivityForResult(intent, callbackId);
                        }
                    };

                    // Both messages share the exceeded text. Anonymous members get the merge text
                    // appended, and everyone else gets the another-member text.
                    if (PPAuth.Factory.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
                        PPDialogUtil.makeConfirmWithCancelDialog(activity,
                                activity.getString(R.string.pp_auth_member_exceeded)
                                        + activity.getString(R.string.pp_auth_merge_member),
                                R.string.pp_btn_confirm,
                                listener);
                    } else {
                        PPDialogUtil.makeConfirmWithCancelDialog(activity,
                                activity.getString(R.string.pp_auth_member_exceeded)
                                        + activity.getString(R.string.pp_auth_another_member),
                                R.string.pp_btn_confirm,
                                listener);
                    }
                }
            }
        });
    }

    /**
     * Unlike `checkAuthInfo`, this always opens a transform screen with a close button and never
     * shows a dialog first. It picks the screen from how many pmangids the auth info lists.
     */
    public static void checkMerge(final Activity activity, final PPCallback<PPAccount> callback) {

        final String status = "pmangid";

        requestAuthInfo(activity, status, null, new PPCallbackWrapped<PPAccount, AuthInfo>(callback) {

            @Override
            public void onSuccess(final AuthInfo authInfo) {

                Intent intent = new Intent(activity, PPActivity.class);

                // With a limit of 3, a null or empty list opens the login screen, 1–2 entries open
                // the merge screen, and 3 or more open the exceed screen.
                if (authInfo.getPmangids() == null || authInfo.getPmangids().isEmpty()) {
                    intent.putExtra("content", PPLoginTransformFragment.class.getName());
                } else if (authInfo.getPmangids().size() >= authInfo.getLimitCount()) {
                    intent.putExtra("content", PPExceedTransformFragment.class.getName());
                } else {
                    intent.putExtra("content", PPMergeTransformFragment.class.getName());
                }

                final PPLoginCallback loginCallback = getLoginPostCallback(activity, new PPCallbackWrapped<PPAccount, LoginResult>(callback) {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        onOriginalSuccess(new PPAccount(loginResult));
                    }
                });

                intent.putExtra("bundle", new PPArguBundle()
                        .putBoolean("isCloseButton", true)
                        .putSerializable("authInfo", authInfo)
                        .getBundle());

                int callbackId = PPCallbackManager
                        .registerCallback(new PPCallbackWrapped<LoginResult, Object>(loginCallback) {
                            @Override
                            public void onSuccess(Object data) {
                                LoginResult loginResult = (data == null) ? null : (LoginResult) data;
                                super.onOriginalSuccess(loginResult);
                            }
                        });
                activity.startActivityForResult(intent, callbackId);
            }
        });
    }

    /**
     * Wraps `callback` so that a completed login runs `loginMemberPostFlow` first, and only
     * reaches `onLoginSuccess` once that flow succeeds.
     */
    private static PPLoginCallback getLoginPostCallback(final Activity activity,
            final PPCallback<LoginResult> callback) {
        return new PPLoginCallback(activity, callback) {
            @Override
            protected void onLoginComplete(LoginResult loginResult) {
                PPLoginHelper.loginMemberPostFlow(activity, loginResult, new PPCallback<LoginResult>(mCallback) {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        onLoginSuccess(loginResult);
                    }
                });
            }
        };
    }

    /**
     * Fetches member auth info and hands it on only when adult auth is not required.
     */
    private static void requestAuthInfo(final Activity activity, final String status, final String eventCode,
            final PPCallback<AuthInfo> callback) {
        PPAuthApi.requestMemberAuthInfo(new PPCallback<AuthInfo>(callback) {
            @Override
            public void onSuccess(final AuthInfo authInfo) {
                // When adult auth is required, person cert is opened with the given status and
                // event code, without forcing it.
                if (!authInfo.isRequireAdultAuth()) {
                    super.onSuccess(authInfo);
                } else {
                    ((PPAuthImpl) PPAuth.Factory.getInstance())
                            .openPersonCert(activity, status, null, eventCode, false,
                                    new PPCallbackWrapped<AuthInfo, Void>(callback) {
                                        @Override
                                        public void onSuccess(Void data) {
                                            // After cert succeeds, the info is fetched again with
                                            // the unwrapped callback. This repeats until the
                                            // server stops requiring adult auth or a step fails.
                                            requestAuthInfo(activity, status, eventCode, mOriginal);
                                        }
                                    });
                }
            }
        });
    }

    /**
     * Cache key for the valid-account flag.
     */
    public static final String VALID_ACCOUNT = "validAccount";

    public static boolean isValidAccount() {
        return PPDataCacheManager.getBoolean(VALID_ACCOUNT, false);
    }

    /**
     * Setting true stores the flag. Setting false removes the key, so `isValidAccount` falls back
     * to its default of false.
     */
    public static void setValidAccount(final boolean isValidAccount) {
        if (isValidAccount) {
            PPDataCacheManager.putBoolean(VALID_ACCOUNT, true);
        } else {
            PPDataCacheManager.remove(VALID_ACCOUNT);
        }
    }
}
