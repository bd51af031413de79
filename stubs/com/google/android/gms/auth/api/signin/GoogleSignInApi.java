// Stand-in for Google Sign-In / Play services auth (not the real library): signs in with a Google
// account on the device (AccountManager type "com.google") that the user picks in the platform
// account chooser; no built-in user. Tokens are minted per sign-in.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.Status;

import java.util.UUID;

public class GoogleSignInApi {

    /**
     * Reads the account chooser's result: no account picked = cancelled; an account that is not on
     * the device = failed; otherwise signed in, with an id token / auth code when requested.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInClient client = GoogleSignIn.pending;
        GoogleSignIn.pending = null;

        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null) {
            return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        if (client == null || !GoogleSignIn.isOnDevice(client.context, name)) {
            return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_FAILED, "No such account : " + name));
        }

        // The Google user id is the same for an account every time; tokens are new per sign-in.
        String id = Long.toString(UUID.nameUUIDFromBytes(name.getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
        String idToken = client.options.idTokenClientId == null ? null : "idt." + UUID.randomUUID();
        String authCode = client.options.serverAuthCodeClientId == null ? null : "4/" + UUID.randomUUID();
        GoogleSignInAccount account = new GoogleSignInAccount(name, id, idToken, authCode);
        GoogleSignIn.lastSignedIn = account;
        return new GoogleSignInResult(account, new Status(0, null));
    }
}
