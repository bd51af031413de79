package com.brareno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brareno.base.PPBase;
import com.brareno.push.PPPush;
import com.brareno.push.internal.PPPushImpl;
import com.brareno.referrer.PPReferrer;

/**
 * Hands the SDK's push broadcasts (notification taps, local pushes) to PPPushImpl. Receives the
 * store's install referrer (action com.android.vending.INSTALL_REFERRER, extra "referrer") and
 * keeps it for PPReferrer, which reports it with the app's first start. Must be
 * declared in the app's AndroidManifest.xml (PPSdk.initialize checks it).
 */
public class PPReceiver extends BroadcastReceiver {

    public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // The broadcast can start the process before the app started the SDK.
        if (PPBase.Factory.getInstance().getAppContext() == null) {
            PPBase.Factory.getInstance().initialize(context);
        }
        // A tapped push notification or a due local push (PPPushMessage, PPPushLocal)
        if (((PPPushImpl) PPPush.Factory.getInstance()).onReceive(context, intent)) {
            return;
        }
        if (!ACTION_INSTALL_REFERRER.equals(intent.getAction())) {
            return;
        }
        PPReferrer.setInstallReferrer(intent.getStringExtra("referrer"));
    }
}
