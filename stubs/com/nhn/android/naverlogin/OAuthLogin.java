// Stand-in for the Naver login SDK (com.nhn.android.naverlogin, not the real library) and the Naver
// profile API it calls: signs in with a Naver account on the device (AccountManager type
// "com.nhn.android.naver") that the user picks in the platform account chooser; no built-in user.
package com.nhn.android.naverlogin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

public class OAuthLogin {

    static final String ACCOUNT_TYPE = "com.nhn.android.naver";
    private static final String TAG = "OAuthLogin";
    private static final String PROFILE_API = "https://openapi.naver.com/v1/nid/getUserProfile.json";
    private static final OAuthLogin INSTANCE = new OAuthLogin();

    private boolean developersLog;
    private String clientId;
    private OAuthLoginHandler pendingHandler;
    private String accessToken;
    private String accountName;
    private String lastErrorCode = "none";
    private String lastErrorDesc = "";

    public static OAuthLogin getInstance() {
        return INSTANCE;
    }

    public void showDevelopersLog(boolean show) {
        developersLog = show;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
        log("init, client : " + clientName);
    }

    /** Signs in: with a token kept from an earlier sign-in the handler is told at once, else the login screen opens. */
    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        if (clientId == null) {
            setError("no_client_id", "init() was not called");
            handler.run(false);
            return;
        }
        if (accessToken != null) {
            handler.run(true);
            return;
        }
        pendingHandler = handler;
        activity.startActivity(new Intent(activity, OAuthLoginActivity.class));
    }

    void finishLogin(Context context, String name) {
        OAuthLoginHandler handler = pendingHandler;
        pendingHandler = null;
        if (name == null) {
            setError("user_cancel", "Canceled By User");
        } else if (!isOnDevice(context, name)) {
            setError("access_denied", "no such account : " + name);
        } else {
            accessToken = UUID.randomUUID().toString();
            accountName = name;
            setError("none", "");
        }
        log("login : " + lastErrorCode);
        if (handler != null) {
            handler.run(accessToken != null);
        }
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return new OAuthErrorCode(lastErrorCode);
    }

    public String getLastErrorDesc(Context context) {
        return lastErrorDesc;
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    /**
     * The Naver open API as the SDK hands it over: the profile API answers (in JSON) the id of the
     * account the token was issued to, or an authentication error for any other token.
     */
    public String requestApi(Context context, String token, String url) {
        if (!PROFILE_API.equals(url)) {
            return null;
        }
        if (token == null || !token.equals(accessToken)) {
            return "{\"resultcode\":\"024\",\"message\":\"Authentication failed\"}";
        }
        String id = Long.toString(UUID.nameUUIDFromBytes(accountName.getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
        return "{\"resultcode\":\"00\",\"message\":\"success\",\"response\":{\"id\":\"" + id + "\",\"email\":\""
                + accountName.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}";
    }

    public boolean logoutAndDeleteToken(Context context) {
        accessToken = null;
        accountName = null;
        return true;
    }

    private void setError(String code, String desc) {
        lastErrorCode = code;
        lastErrorDesc = desc;
    }

    private boolean isOnDevice(Context context, String name) {
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            if (account.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private void log(String message) {
        if (developersLog) {
            Log.d(TAG, message);
        }
    }
}
