// Stand-in for Google Sign-In / Play services auth (not the real library): signs in with a Google
// account on the device (AccountManager type "com.google") that the user picks in the platform
// account chooser; no built-in user. Tokens are minted per sign-in.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
