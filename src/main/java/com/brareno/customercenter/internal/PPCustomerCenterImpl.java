/*
 * Opens the customer center by starting PPActivity with three extras: the fragment class name to
 * host, the screen orientation, and an argument bundle holding the category. The caller's callback
 * is registered with PPCallbackManager. The id it returns is used as the activity request code,
 * which ties the later result back to that callback.
 */
package com.brareno.customercenter.internal;

import android.app.Activity;
import android.content.Intent;

import com.brareno.PPActivity;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.config.PPScreenConfig;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.model.PPArguBundle;
import com.brareno.customercenter.PPCustomerCenter;
import com.brareno.customercenter.fragment.PPCustomerCenterFragment;

public class PPCustomerCenterImpl implements PPCustomerCenter {

    private static PPLogger logger = PPLoggerFactory.getLogger(PPCustomerCenter.class);

    @Override
    public void openCustomerCenter(final Activity activity, String category, PPCallback<Void> callback) {
        logger.i("openCustomerCenter");

        Intent intent = new Intent(activity, PPActivity.class);
        intent.putExtra("content", PPCustomerCenterFragment.class.getName());
        intent.putExtra("orientation", PPScreenConfig.getCsboardOrientation());
        intent.putExtra("bundle", new PPArguBundle().putString("category", category).getBundle());

        // The wrapper overrides onFail so that a failure reaches the original callback as a
        // success with a null result.
        int callbackId = PPCallbackManager.registerCallback(new PPCallbackWrapped<Void, Object>(callback) {
            @Override
            public void onFail(PPException e) {
                super.onOriginalSuccess(null);
            }
        });
        // callbackId doubles as the request code, so the activity result can be matched to the
        // registered callback.
        activity.startActivityForResult(intent, callbackId);
    }
}
