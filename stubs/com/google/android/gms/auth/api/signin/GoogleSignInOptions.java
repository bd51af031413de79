// Stand-in for Google Sign-In / Play services auth (not the real library): signs in with a Google
// account on the device (AccountManager type "com.google") that the user picks in the platform
// account chooser; no built-in user. Tokens are minted per sign-in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, null, false);

    /** Server client id the auth code / id token are issued for (null = not requested). */
    final String serverAuthCodeClientId;
    final String idTokenClientId;
    final boolean email;

    private GoogleSignInOptions(String serverAuthCodeClientId, String idTokenClientId, boolean email) {
        this.serverAuthCodeClientId = serverAuthCodeClientId;
        this.idTokenClientId = idTokenClientId;
        this.email = email;
    }

    public static final class Builder {
        private String serverAuthCodeClientId;
        private String idTokenClientId;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            serverAuthCodeClientId = options.serverAuthCodeClientId;
            idTokenClientId = options.idTokenClientId;
            email = options.email;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            serverAuthCodeClientId = serverClientId;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverAuthCodeClientId, idTokenClientId, email);
        }
    }
}
