package com.brareno;

import android.app.Activity;

import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.base.callback.PPCallback;
import com.brareno.member.helper.PPCiHelper;

/**
 * Callback of the logout and unregister requests. Once the server confirms, the session is
 * cleared (access token, member, certification info; the instance is marked logged out so login
 * shows the login screens again) and the cached valid-account flag is dropped, since it belonged to
 * that account.
 */
public class PPLogoutCallback extends PPCallback<Boolean> {

    protected final Activity activity;

    public PPLogoutCallback(Activity activity, PPCallback<Boolean> callback) {
        super(callback);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Boolean result) {
        ((PPAuthImpl) PPAuth.Factory.getInstance()).logout();
        PPCiHelper.setValidAccount(false);

        super.onSuccess(result);
    }
}
