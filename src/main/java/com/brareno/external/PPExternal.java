/*
 * Declares the external-platform account operations (login with a provider's user id, access token
 * and consumer information, plus logout, unregister and revoke), each reporting its result through
 * a PPCallback. Callers get one shared implementation from Factory.getInstance, which creates a
 * PPExternalImpl on first use.
 */
package com.brareno.external;

import android.app.Activity;

import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.external.internal.PPExternalImpl;

public interface PPExternal {

    void login(final Activity activity, final String provider, final String providerUserSrl, final String providerAccessToken,
                      final String consumerInformation, final String consumerInformationIssueDate, final PPCallback<LoginResult> callback);

    void logout(Activity activity, final String code, PPCallback<Boolean> callback);

    void unregister(Activity activity, final String code, final PPCallback<Boolean> callback);

    void revoke(String code, PPCallback<Boolean> callback);

    /**
     * @see PPExternalImpl
     */
    class Factory {

        /**
         * Volatile so that a thread reading the field outside the lock sees a fully constructed
         * instance.
         */
        private static volatile PPExternal instance;

        public static PPExternal getInstance() {

            if (instance == null) {
                synchronized (PPExternal.class) {
                    // The second null check inside the lock stops two threads that both saw null
                    // from each creating an implementation.
                    if (instance == null) {
                        instance = new PPExternalImpl();
                    }
                }
            }

            return instance;
        }
    }
}
