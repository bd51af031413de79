// Stand-in for the Naver login SDK (com.nhn.android.naverlogin, not the real library) and the Naver
// profile API it calls: signs in with a Naver account on the device (AccountManager type
// "com.nhn.android.naver") that the user picks in the platform account chooser; no built-in user.
package com.nhn.android.naverlogin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The login screen: lets the user pick the Naver account, then tells the waiting handler. */
public class OAuthLoginActivity extends Activity {

    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
                    new String[]{OAuthLogin.ACCOUNT_TYPE}, null, null, null, null), REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String name = resultCode == RESULT_OK && data != null ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
        finish();
        OAuthLogin.getInstance().finishLogin(this, name);
    }
}
