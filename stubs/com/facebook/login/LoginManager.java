// Stand-in for the Facebook SDK login (not the real library): logs in with a Facebook account on the
// device (AccountManager type "com.facebook.auth.login") that the user picks in the platform account
// chooser; no built-in user. Tokens are minted per login.
package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    static final String ACCOUNT_TYPE = "com.facebook.auth.login";
    /** Request code of the login (account chooser) activity. */
    private static final int REQUEST_CODE = 0xface;
    private static final LoginManager INSTANCE = new LoginManager();

    private Context context;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String name = resultCode == Activity.RESULT_OK && data != null
                        ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
                if (name == null) {
                    callback.onCancel();
                } else if (FacebookSdk.getApplicationId() == null) {
                    callback.onError(new FacebookException("No application id set"));
                } else if (!isOnDevice(name)) {
                    callback.onError(new FacebookException("No such account : " + name));
                } else {
                    // The user id is the same for an account every time; the token is new per login.
                    String userId = Long.toString(UUID.nameUUIDFromBytes(name.getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
                    callback.onSuccess(new LoginResult(new AccessToken(UUID.randomUUID().toString(),
                            FacebookSdk.getApplicationId(), userId)));
                }
            }
        });
    }

    /** Asks the user to pick the Facebook account; the result goes through the CallbackManager. */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        context = fragment.getActivity().getApplicationContext();
        fragment.startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
                new String[]{ACCOUNT_TYPE}, null, null, null, null), REQUEST_CODE);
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
