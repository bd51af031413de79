// Stand-in for Google Sign-In / Play services auth (not the real library): signs in with a Google
// account on the device (AccountManager type "com.google") that the user picks in the platform
// account chooser; no built-in user. Tokens are minted per sign-in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    final String accountName;
    private final String id;
    private final String idToken;
    private final String serverAuthCode;

    GoogleSignInAccount(String accountName, String id, String idToken, String serverAuthCode) {
        this.accountName = accountName;
        this.id = id;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
