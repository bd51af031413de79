// Stand-in for Google Sign-In / Play services auth (not the real library): signs in with a Google
// account on the device (AccountManager type "com.google") that the user picks in the platform
// account chooser; no built-in user. Tokens are minted per sign-in.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    final Context context;
    final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** Succeeds with the account signed in before, if it is still on the device. */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.lastSignedIn;
        if (account == null || !GoogleSignIn.isOnDevice(context, account.accountName)) {
            return Tasks.forException(new Exception("Sign in required"));
        }
        return Tasks.forResult(account);
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastSignedIn = null;
        return Tasks.forResult(null);
    }

    /** The platform account chooser for Google accounts; read its result with Auth.GoogleSignInApi. */
    public Intent getSignInIntent() {
        GoogleSignIn.pending = this;
        return AccountManager.newChooseAccountIntent(null, null, new String[]{GoogleSignIn.ACCOUNT_TYPE},
                null, null, null, null);
    }
}
