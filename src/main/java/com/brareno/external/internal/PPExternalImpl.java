/*
 * Passes each call to PPLoginApi, wrapping the caller's callback. Login uses PPLoginCallback with
 * the activity. Logout and unregister use ExternalLogoutCallback, which clears PPExternalConfig on
 * success before passing the result on through PPLogoutCallback. Revoke passes the caller's
 * callback unwrapped, so it clears neither the stored session nor the external config.
 */
package com.brareno.external.internal;

import android.app.Activity;

import com.brareno.PPLoginCallback;
import com.brareno.PPLogoutCallback;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.external.PPExternal;
import com.brareno.external.PPExternalConfig;
import com.brareno.external.api.PPLoginApi;

/**
 * Login with another platform's account (provider = the platform's code in the paths). Login stores
 * the session like every login; logout and unregister clear it, and also the external session the
 * game configured, which ends with them.
 *
 * @see PPExternal
 */
public class PPExternalImpl implements PPExternal {

    /**
     * The logger is named after the PPExternal interface, so lines read "[PPExternal] ...".
     */
    private static PPLogger logger = PPLoggerFactory.getLogger(PPExternal.class);

    @Override
    public void login(Activity activity, String provider, String providerUserSrl, String providerAccessToken,
                      String consumerInformation, String consumerInformationIssueDate, PPCallback<LoginResult> callback) {
        logger.i("login, provider : %s", provider);

        PPLoginApi.requestLogin(provider, providerUserSrl, providerAccessToken, consumerInformation,
                consumerInformationIssueDate, new PPLoginCallback(activity, callback));
    }

    @Override
    public void logout(Activity activity, String code, PPCallback<Boolean> callback) {
        // The code argument is the provider code, the same value login receives as provider.
        logger.i("logout, provider : %s", code);

        PPLoginApi.requestLogout(code, new ExternalLogoutCallback(activity, callback));
    }

    @Override
    public void unregister(Activity activity, String code, PPCallback<Boolean> callback) {
        logger.i("unregister, provider : %s", code);

        PPLoginApi.requestUnregister(code, new ExternalLogoutCallback(activity, callback));
    }

    @Override
    public void revoke(String code, PPCallback<Boolean> callback) {
        logger.i("revoke, provider : %s", code);

        PPLoginApi.requestRevoke(code, callback);
    }

    private static class ExternalLogoutCallback extends PPLogoutCallback {

        ExternalLogoutCallback(Activity activity, PPCallback<Boolean> callback) {
            super(activity, callback);
        }

        @Override
        public void onSuccess(Boolean result) {
            // The config is cleared before super.onSuccess, so the game's callback already sees it
            // gone; onFail is not overridden, so a failed logout leaves the config in place.
            PPExternalConfig.clean();
            super.onSuccess(result);
        }
    }
}
