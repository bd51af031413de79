/*
 * Declares member account operations: automatic and interactive login, logout, anonymous
 * unregister, device contact checks and export, account merge, profile lookup, invitation sharing,
 * dashboard, and account certification. Most results go through a PPCallback. Logout and
 * exportContacts also return their AsyncTask, and the two profile-type methods return a boolean.
 * Factory.getInstance creates one PPMemberImpl on first use, using double-checked locking on
 * PPMember.class.
 */
package com.brareno.member;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.member.api.model.ProfileAll;
import com.brareno.member.internal.PPMemberImpl;
import com.brareno.member.model.PPAccount;

import java.util.Map;

public interface PPMember {

    void autoLogin(Activity activityContext, PPCallback<LoginResult> callback);

    void login(final Activity activityContext, final PPCallback<LoginResult> callback);

    AsyncTask logout(Activity activityContext, PPCallback<Boolean> callback);

    void unregisterAnonymous(final Activity activityContext, final PPCallback<Boolean> callback);


    void checkDeviceContacts(final Activity activityContext, final PPCallback<Boolean> callback);

    AsyncTask exportContacts(final Context context, final PPCallback<Long> callback);

    void merge(Activity activityContext, final PPCallback<PPAccount> callback);

    void getProfile(PPCallback<ProfileAll> callback);

    boolean getProfile(String profileType, PPCallback<Map<String, String>> callback);

    void shareInvitation(final Activity activityContext, boolean isReview, final PPCallback<Void> callback);

    void openDashboard(final Activity activityContext, PPCallback<PPAccount> callback);

    boolean openProfile(final Context context, String profileType, PPCallback<Map<String, String>> callback);

    void certifyValidAccount(Activity activityContext, String eventCode, PPCallback<PPAccount> callback);
    /**
     * @see PPMemberImpl
     */
    class Factory {

        /**
         * Volatile so that the unlocked first null check sees a fully constructed instance.
         */
        private static volatile PPMember instance;

        public static PPMember getInstance() {

            if (instance == null) {
                // The repeated null check under the lock stops two threads from each creating an
                // implementation.
                synchronized (PPMember.class) {
                    if (instance == null) {
                        instance = new PPMemberImpl();
                    }
                }
            }

            return instance;
        }
    }
}
