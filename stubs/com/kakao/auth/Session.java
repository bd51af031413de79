// Stand-in for the Kakao SDK (legacy v1 auth API, not the real library): a session opens with a
// KakaoTalk account on the device (AccountManager type "com.kakao.talk") that the user picks in the
// platform account chooser; no built-in user. Tokens are minted per session.
package com.kakao.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.kakao.auth.authorization.accesstoken.AccessToken;
import com.kakao.util.exception.KakaoException;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {

    static final String ACCOUNT_TYPE = "com.kakao.talk";
    /** Request code of the account chooser started by open(). */
    static final int REQUEST_CODE = 0x4b41;

    private static final Session CURRENT = new Session();

    private final List<ISessionCallback> callbacks = new CopyOnWriteArrayList<>();
    private Context context;

    public static Session getCurrentSession() {
        return CURRENT;
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    /** Closes any open session and asks the user to pick the KakaoTalk account to sign in with. */
    public void open(AuthType authType, Fragment fragment) {
        AccessToken.Factory.getInstance().set(null, 0);
        context = fragment.getActivity().getApplicationContext();
        fragment.startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
                new String[]{ACCOUNT_TYPE}, null, null, null, null), REQUEST_CODE);
    }

    /**
     * Takes the chooser's result: no account = cancelled, an account not on the device = failed,
     * otherwise the session opens. Returns false for results that are not the session's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        String name = resultCode == Activity.RESULT_OK && data != null
                ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
        if (name == null) {
            fail(new KakaoException(KakaoException.ErrorType.CANCELED_OPERATION, "user cancelled"));
        } else if (!isOnDevice(name)) {
            fail(new KakaoException(KakaoException.ErrorType.AUTHORIZATION_FAILED, "no such account : " + name));
        } else {
            // The user id is the same for an account every time; the token is new per session.
            long userId = UUID.nameUUIDFromBytes(name.getBytes()).getMostSignificantBits() & Long.MAX_VALUE;
            AccessToken.Factory.getInstance().set(UUID.randomUUID().toString(), userId);
            for (ISessionCallback callback : callbacks) {
                callback.onSessionOpened();
            }
        }
        return true;
    }

    private void fail(KakaoException e) {
        for (ISessionCallback callback : callbacks) {
            callback.onSessionOpenFailed(e);
        }
    }

    private boolean isOnDevice(String name) {
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            if (account.name.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
