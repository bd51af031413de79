// Stand-in for Google Sign-In / Play services auth (not the real library): signs in with a Google
// account on the device (AccountManager type "com.google") that the user picks in the platform
// account chooser; no built-in user. Tokens are minted per sign-in.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

public final class GoogleSignIn {

    static final String ACCOUNT_TYPE = "com.google";

    /** The account signed in last (what silentSignIn finds), kept for the process. */
    static GoogleSignInAccount lastSignedIn;
    /** The client whose sign-in intent is showing; its result is read against it. */
    static GoogleSignInClient pending;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity.getApplicationContext(), options);
    }

    static boolean isOnDevice(Context context, String accountName) {
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                return true;
            }
        }
        return false;
    }
}
