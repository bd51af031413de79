package com.brareno;

import android.app.Activity;

import com.brareno.analytics.PPAnalyticsConfig;
import com.brareno.analytics.internal.PPAnalytics;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.member.helper.PPLoginHelper;
import com.brareno.purchase.PPPurchaseConfig;

/**
 * Callback of every login request. A login result is stored as the session (access token, member,
 * device used, instance logout cleared) before onLoginComplete runs, so the flows that follow
 * (publisher policy, person certification) already see the member logged in. By default
 * onLoginComplete goes straight to onLoginSuccess, which hands the result on.
 */
public class PPLoginCallback extends PPCallback<LoginResult> {

    protected final Activity activity;

    public PPLoginCallback(Activity activity, PPCallback<LoginResult> callback) {
        super(callback);
        this.activity = activity;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // A screen closed without a login hands on null: nothing is stored and nothing changes.
        if (loginResult == null) {
            super.onSuccess(null);
            return;
        }

        PPAuthImpl auth = (PPAuthImpl) PPAuth.Factory.getInstance();
        auth.setLoginResult(loginResult);
        auth.setInstanceLogout(false);
        PPLoginHelper.setDeviceUsed(true);
        // Unfinished purchases are retried with each login unless PPPurchaseConfig turned it off;
        // the result goes to the listener from PPSdk.setOnRetryPurchaseListener.
        if (PPPurchaseConfig.useRetryUnfinishedPurchaseOnlogin()) {
            PPSdk.Purchase().retryUnfinishedPurchase(activity, null);
        }
        // The member's analytics (with a tapped push's id) go up with each login unless turned off
        if (PPAnalyticsConfig.useAnalytics()) {
            PPAnalytics.exportMemberAnalytics(PPBase.Factory.getInstance().getAppContext(), new PPCallback<Boolean>());
        }

        onLoginComplete(loginResult);
    }

    protected void onLoginComplete(LoginResult loginResult) {
        onLoginSuccess(loginResult);
    }

    protected void onLoginSuccess(LoginResult loginResult) {
        super.onSuccess(loginResult);
    }
}
