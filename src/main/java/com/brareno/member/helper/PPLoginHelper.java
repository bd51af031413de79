/*
 * Runs the member login flows: automatic login, regular login with a fallback to the welcome
 * screen, SNS login, and the steps that follow a successful login. `loginByPmang` picks a method
 * through `checkLoginMethod`: an external session id comes first, then a cached device-used flag,
 * then a server query. Each successful login then passes through `loginMemberPostFlow`, which
 * checks publisher policy unless an external session is set, and then goes through
 * `loginMemberAuthFlow`. `loginMemberAuthFlow` decides from `PersonCert` whether to force, offer
 * or skip person cert. Person cert completes through `PPCiHelper.checkAuthInfo`.
 */
package com.brareno.member.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.PPActivity;
import com.brareno.PPLoginCallback;
import com.brareno.R;
import com.brareno.app.PPApp;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.auth.request.api.model.PersonCert;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.util.PPDateUtil;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.eula.PPEula;
import com.brareno.eula.internal.PPEulaImpl;
import com.brareno.external.PPExternalConfig;
import com.brareno.member.PPMember;
import com.brareno.member.api.PPLoginApi;
import com.brareno.member.api.model.DeviceUsed;
import com.brareno.member.fragment.login.PPWelcomeFragment;
import com.brareno.member.model.LoginMethod;
import com.brareno.member.model.PPAccount;
import com.brareno.network.PPNetwork;
import com.brareno.network.PPNetworkError;
import com.brareno.network.api.model.YN;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.network.model.PPApiServer;

public class PPLoginHelper {

    private static PPLogger logger = PPLoggerFactory.getLogger(PPLoginHelper.class);

    /** 자동 로그인 */
    public static void autoLoginByPmang(final Activity activity, final PPCallback<LoginResult> callback) {

        // Each of the three guards (new device, instance logout, not all EULAs agreed) fails with
        // the same `API_ERR_AUTH_MEMBER` error before any request is sent.
        if (!isDeviceUsed()) {
            logger.e("autoLogin fail: this is new device!");
            callback.onFail(new PPApiException(ErrorCode.API_ERR_AUTH_MEMBER.code,
                    ErrorCode.API_ERR_AUTH_MEMBER.name()));
            return;
        }

        if (((PPAuthImpl) PPAuth.Factory.getInstance()).isInstanceLogout()) {
            logger.e("autoLogin fail: this device is logouted!");
            callback.onFail(new PPApiException(ErrorCode.API_ERR_AUTH_MEMBER.code,
                    ErrorCode.API_ERR_AUTH_MEMBER.name()));
            return;
        }

        if (!((PPEulaImpl) PPEula.Factory.getInstance()).isAgreeAllEula()) {
            logger.e("autoLogin fail: eula is not agreed!");
            callback.onFail(new PPApiException(ErrorCode.API_ERR_AUTH_MEMBER.code,
                    ErrorCode.API_ERR_AUTH_MEMBER.name()));
            return;
        }

        PPLoginApi.requestAutoLogin(activity, new PPLoginCallback(activity, callback) {

            @Override
            protected void onLoginSuccess(final LoginResult loginResult) {
                // An auto login whose person cert still has `regYn` Y is turned into the same
                // auth-member failure instead of completing. This path never opens the cert
                // screen.
                if (loginResult.getPersonCert().getRegYn() == YN.Y) {
                    logger.e("autoLogin fail: person cert is needed!");
                    super.onFail(new PPApiException(ErrorCode.API_ERR_AUTH_MEMBER.code,
                            ErrorCode.API_ERR_AUTH_MEMBER.name()));
                } else {
                    super.onLoginSuccess(loginResult);
                }
            }
        });
    }

    /** 일반 로그인 */
    public static void loginByPmang(final Activity activity, final PPCallback<LoginResult> callback) {

        // The login callback runs the post-login flow on completion. Its `onFail` may reroute to
        // the welcome screen instead of showing an error.
        loginByMethod(activity, new PPLoginCallback(activity, callback) {

            @Override
            public void onLoginComplete(final LoginResult loginResult) {
                PPLoginHelper.loginMemberPostFlow(activity, loginResult, new PPCallback<LoginResult>(mCallback) {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        onLoginSuccess(loginResult);
                    }
                });
            }

            @Override
            public void onFail(PPException exception) {

                // The fallback applies only without an external session id, and only for the
                // access-token or auth-member result codes.
                if (TextUtils.isEmpty(PPExternalConfig.getSessionId()) && exception instanceof PPApiException) {
                    logger.d("Login fail : PPApiException");
                    PPApiException apiException = (PPApiException) exception;
                    if (apiException.getResultCode()
                            .equals(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code)
                            || apiException.getResultCode().equals(ErrorCode.API_ERR_AUTH_MEMBER.code)) {
                        // Passing `this` means the login from the welcome screen returns through
                        // the same post-login flow and the same failure handling.
                        openPmangLogin(activity, this);

                        return;
                    }
                }

                logger.d("Login fail");
                // All other failures are shown in an error dialog, and `mCallback` is passed along
                // with them.
                PPNetworkError.showErrorDialog(activity, exception, mCallback);
            }
        });

    }

    /** SNS 로그인 */
    public static void loginBySns(final Activity activity, final String type,
            final PPCallback<LoginResult> callback) {

        PPSnsLoginHelper snsLoginHelper = new PPSnsLoginHelper(activity);

        // Goes through the same post-login flow as `loginByPmang`, but every failure goes straight
        // to the error dialog, with no fallback.
        snsLoginHelper.loginBySns(type, new PPLoginCallback(activity, callback) {

            @Override
            public void onLoginComplete(final LoginResult loginResult) {
                PPLoginHelper.loginMemberPostFlow(activity, loginResult, new PPCallback<LoginResult>(mCallback) {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        onLoginSuccess(loginResult);
                    }
                });
            }

            @Override
            public void onFail(PPException exception) {
                PPNetworkError.showErrorDialog(activity, exception, mCallback);
            }
        });
    }

    /**
     * Turns the chosen `LoginMethod` into a request whose result goes to the wrapped login
     * callback, `mOriginal`.
     */
    private static void loginByMethod(final Activity activity,
            final PPCallback<LoginResult> callback) {
        logger.i("loginByMethod");

        checkLoginMethod(activity, new PPCallbackWrapped<LoginResult, LoginMethod>(callback) {
            @Override
            public void onSuccess(LoginMethod loginMethod) {

                logger.d("loginByMethod result : %s", loginMethod);

                // An external login sends the session id, access token, nickname and profile image
                // URL from `PPExternalConfig`. A manual login opens the welcome screen.
                if (LoginMethod.EXTERN_AUTO_LOGIN == loginMethod) {
                    PPLoginApi.requestLoginByExternal(PPExternalConfig.getSessionId(),
                            PPExternalConfig.getAccessToken(), PPExternalConfig.getNickname(),
                            PPExternalConfig.getProfileImgUrl(), mOriginal);
                } else if (LoginMethod.PMANG_AUTO_LOGIN == loginMethod) {
                    PPLoginApi.requestAutoLogin(activity, mOriginal);
                } else {
                    openPmangLogin(activity, mOriginal);
                }
            }
        });
    }

    /**
     * Chooses a method without a request when possible. Only a device not yet marked as used
     * triggers a device-used query to the server.
     */
    private static void checkLoginMethod(Context context, final PPCallback<LoginMethod> callback) {

        logger.i("checkLoginMethod");

        if (!TextUtils.isEmpty(PPExternalConfig.getSessionId())) {
            logger.d("External Login");
            callback.onSuccess(LoginMethod.EXTERN_AUTO_LOGIN);
            return;
        }

        logger.d("Pmang Login");

        // A cached used device still falls back to manual login while the instance is logged out.
        if (isDeviceUsed()) {
            logger.d("Pmang Local deviceUsed");
            if (((PPAuthImpl) PPAuth.Factory.getInstance()).isInstanceLogout()) {
                callback.onSuccess(LoginMethod.PMANG_MANUAL_LOGIN);
            } else {
                callback.onSuccess(LoginMethod.PMANG_AUTO_LOGIN);
            }
            return;
        }

        PPLoginApi.requestDeviceUsed(context,
                new PPCallbackWrapped<LoginMethod, DeviceUsed>(callback) {
                    @Override
                    public void onSuccess(DeviceUsed deviceUsed) {
                        // The server answer is cached first, so later calls take the local branch
                        // instead of querying again.
                        setDeviceUsed(deviceUsed.getUsed() == YN.Y);

                        if (deviceUsed.getUsed() == YN.Y) {
                            mOriginal.onSuccess(LoginMethod.PMANG_AUTO_LOGIN);
                        } else {
                            mOriginal.onSuccess(LoginMethod.PMANG_MANUAL_LOGIN);
                        }
                    }
                });
    }

    /**
     * Opens the welcome screen, using the registered callback's id as the request code.
     */
    private static void openPmangLogin(final Activity activity,
            final PPCallback<LoginResult> callback) {
        logger.i("loginPmang");

        Intent intent = new Intent(activity, PPActivity.class);
        intent.putExtra("content", PPWelcomeFragment.class.getName());

        int callbackId = PPCallbackManager
                .registerCallback(new PPCallbackWrapped<LoginResult, Object>(callback) {
                    @Override
                    public void onSuccess(Object data) {
                        // A null screen result falls back to an auto-login request. Otherwise the
                        // result is cast to `LoginResult` and delivered.
                        if (data == null) {
                            PPLoginApi.requestAutoLogin(activity, mOriginal);
                        } else {
                            super.onOriginalSuccess((LoginResult) data);
                        }
                    }
                });
        activity.startActivityForResult(intent, callbackId);
    }

    /**
     * Must run after the login itself. With an external session id it skips both the publisher
     * policy check and the welcome toast.
     */
    public static void loginMemberPostFlow(final Activity activity,
            final LoginResult loginResult, final PPCallback<LoginResult> callback) {
        logger.i("loginMemberPostFlow");

        if (!TextUtils.isEmpty(PPExternalConfig.getSessionId())) {
            loginMemberAuthFlow(activity, loginResult, callback);
            return;
        }

        PPEula eula = PPEula.Factory.getInstance();

        eula.checkPublisherPolicy(activity, new PPCallbackWrapped<LoginResult, Void>(callback) {
            @Override
            public void onSuccess(Void data) {
                loginMemberAuthFlow(activity, loginResult, new PPCallback<LoginResult>(mOriginal) {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The toast is shown only when the API server is not `REAL`, and it is
                        // shown before success is passed on.
                        if (PPNetwork.getApiServer() != PPApiServer.REAL) {
                            showWelcomeToast(activity);
                        }
                        super.onSuccess(loginResult);
                    }
                });
            }

        });
    }

    /**
     * Chooses the person-cert handling from `PersonCert`. The checks run in order: `regYn` N
     * succeeds at once, `regNextYn` N forces registration, and `forceYn` Y forces cert. A positive
     * `remainDay` offers cert optionally, and any other value demands cert or a logout.
     */
    private static void loginMemberAuthFlow(final Activity activity,
            final LoginResult loginResult, final PPCallback<LoginResult> callback) {
        logger.i("loginMemberAuthFlow");

        PersonCert personCert = loginResult.getPersonCert();

        boolean needCert = personCert.getRegYn() == YN.Y;

        if (!needCert) {
            logger.d("Don't need PersonCert");
            callback.onSuccess(loginResult);
            return;
        }
        logger.d("Need PersonCert");

        // First-time registration is opened with status "reg" and is forced.
        if (personCert.getRegNextYn() == YN.N) {
            logger.d("First PersonCert, regNextYn : N");
            openPersonCert(activity, "reg", true,
                    callback);
            return;
        }

        if (personCert.getForceYn() == YN.Y) {
            logger.d("Force PersonCert, regNextYn : Y, forceYN : Y");
            openPersonCert(activity, "cert", true, callback);
            return;
        }

        // For example, a `remainDay` of 5 puts the date five days ahead, formatted by
        // `getDateKor`, into the popup. The reward text is appended when `rewardYn` is Y.
        if (personCert.getRemainDay() > 0) {
            logger.d("RemainDay PersonCert : %d, regNextYn : Y, forceYN : N",
                    personCert.getRemainDay());

            String certDay = PPDateUtil.getDateKor(PPDateUtil.getNextNDay(personCert.getRemainDay()));

            String popupComment = activity.getString(R.string.pp_person_cert_remain_popup_up_comment, certDay);
            if (personCert.getRewardYn() == YN.Y) {
                popupComment += "\n\n" + activity.getString(R.string.pp_person_cert_remain_reward_comment);
            }

            PPDialogUtil.makeConfirmWithCancelDialog(
                        activity,
                        popupComment,
                        R.string.pp_person_cert_popup_yes,
                        R.string.pp_person_cert_popup_no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining keeps the login and succeeds with the original
                                // `loginResult`.
                                if (DialogInterface.BUTTON_POSITIVE != which) {
                                    callback.onSuccess(loginResult);
                                    return;
                                }

                                openPersonCert(activity, "cert", false,
                                        new PPCallback<LoginResult>(callback) {
                                            @Override
                                            public void onFail(PPException exception) {
                                                // Cancelling the optional cert also succeeds with
                                                // the original result. Any other failure is passed
                                                // on.
                                                if (exception instanceof PPCancelException) {
                                                    onSuccess(loginResult);
                                                } else {
                                                    super.onFail(exception);
                                                }
                                            }
                                        });
                            }
                        });
        } else {
            // With no days left, the dialog cannot be dismissed. The only choices are forced cert
            // or logging out.
            PPDialogUtil.makeConfirmWithCancelDialog(activity,
                    activity.getString(R.string.pp_person_cert_popup_up_comment),
                    R.string.pp_person_cert_popup_yes,
                    R.string.pp_person_cert_popup_another,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                openPersonCert(activity, "cert", true,
                                        callback);
                            } else {

                                // This is read before logout runs, so the branch below uses the
                                // session state at the time of the click.
                                final boolean isExternalLogin = !TextUtils.isEmpty(PPExternalConfig.getSessionId());

                                PPMember.Factory.getInstance().logout(activity,
                                        new PPCallbackWrapped<LoginResult, Boolean>(
                                                callback) {
                                            @Override
                                            public void onSuccess(Boolean data) {
                                                // After logout, an external login fails with
                                                // `API_ERR_AUTH_REQ_OTHER_LOGIN_ID`, while a regular
                                                // login starts `loginByPmang` again with the same
                                                // callback.
                                                if (isExternalLogin) {
                                                    mOriginal.onFail(
                                                            new PPApiException(
                                                                    ErrorCode.API_ERR_AUTH_REQ_OTHER_LOGIN_ID
                                                                            .code,
                                                                    ErrorCode.API_ERR_AUTH_REQ_OTHER_LOGIN_ID
                                                                            .name()));
                                                } else {
                                                    PPLoginHelper.loginByPmang(activity,
                                                            mOriginal);
                                                }
                                            }
                                        });

                            }

                        }
                    }).setCancelable(false);
        }
    }

    /**
     * After person cert succeeds, it runs `PPCiHelper.checkAuthInfo` with no event code and no
     * close button.
     */
    private static void openPersonCert(final Activity activity, String status, boolean forceCert,
            final PPCallback<LoginResult> callback) {
        ((PPAuthImpl) PPAuth.Factory.getInstance()).openPersonCert(activity, status, null,
                null, forceCert, new PPCallbackWrapped<LoginResult, Void>(callback) {
                    @Override
                    public void onSuccess(Void data) {
                        PPCiHelper.checkAuthInfo(activity, null, false,
                                new PPCallbackWrapped<LoginResult, PPAccount>(mOriginal) {

                                    @Override
                                    public void onSuccess(PPAccount account) {
                                        // The account from `checkAuthInfo` is not used. The caller
                                        // instead gets the current login result held by `PPAuth`.
                                        onOriginalSuccess(PPAuth.Factory.getInstance().getLoginResult());
                                    }
                                });
                    }
                });
    }

    /**
     * Builds a centered toast from a plain `TextView`, showing the server name, the app id and the
     * welcome text with the member's nickname.
     */
    private static void showWelcomeToast(final Context context) {
        // 서버 종류와 앱 ID를 닉네임과 함께 보여주는 토스트
        String info = "[" + PPNetwork.getApiServer().name() + ", " + PPApp.getAppId() + "] ";
        String message = info + "\n" + context.getString(
                R.string.pp_login_welcome_toast,
                PPAuth.Factory.getInstance().getLoginMember().getNickname());
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setBackgroundResource(R.drawable.pp_noti_bg);
        textView.setGravity(Gravity.CENTER);
        textView.setText(message);
        int paddingW = 40;
        int paddingH = 30;
        // Bottom padding is 50, which is 20 more than the top padding of 30.
        textView.setPadding(paddingW, paddingH, paddingW, paddingH + 20);
        toast.setView(textView);
        toast.show();
    }

    /**
     * Cache key for the device-used flag, stored as the string "true" or "false".
     */
    private static final String IS_DEVICE_USED = "isDeviceUsed";

    public static void setDeviceUsed(final boolean isDeviceUsed) {
        PPDataCacheManager.putString(IS_DEVICE_USED, Boolean.toString(isDeviceUsed));
    }

    /**
     * A missing key reads as "false", so a device counts as used only after `setDeviceUsed(true)`.
     */
    private static boolean isDeviceUsed() {
        return "true".equals(PPDataCacheManager.getString(IS_DEVICE_USED, "false"));
    }
}
