/*
 * Provides the static entry point for the SDK: initialize sets up the base layer with the context,
 * applies an optional config, then validates credentials and manifest declarations before marking
 * the SDK ready. Applying a config also schedules post-processing: referrer registration plus a
 * delayed main-thread check of the server environment. The feature accessors hand out each
 * module's Factory instance. The listener setters route callbacks into the push, referrer and
 * purchase modules.
 */
package com.brareno;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.brareno.analytics.PPTracking;
import com.brareno.app.PPApp;
import com.brareno.auth.PPAuth;
import com.brareno.badge.PPBadge;
import com.brareno.banner.PPBanner;
import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.config.PPOptionConfig;
import com.brareno.customercenter.PPCustomerCenter;
import com.brareno.device.PPDevice;
import com.brareno.eula.PPEula;
import com.brareno.external.PPExternal;
import com.brareno.member.PPMember;
import com.brareno.network.PPNetwork;
import com.brareno.network.model.PPApiServer;
import com.brareno.purchase.PPPurchase;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.internal.PPPurchaseImpl;
import com.brareno.push.PPPush;
import com.brareno.push.PPPushLocal;
import com.brareno.push.PPPushRemote;
import com.brareno.push.internal.PPPushImpl;
import com.brareno.referrer.PPReferrer;

import java.util.List;
import java.util.Map;

public class PPSdk {
    /**
     * Set only after every validation passes, so a PPInitException from any check leaves it false
     * and a later call retries the whole sequence.
     */
    private static Boolean initialized = false;

    public static void initialize(Context context) {
      PPSdk.initialize(context, null, null);
    }

    public static void initialize(Context context, PPConfig configAdapter) {
      PPSdk.initialize(context, configAdapter, null);
    }

    /**
     * Synchronized so two concurrent first calls cannot both run setup. The callback gets
     * onSuccess(null) both on first success and on any later call. When a check throws, the
     * exception propagates and the callback is not invoked.
     */
    public static synchronized void initialize(Context context, PPConfig config, @Nullable PPCallback<Void> callback) {
      if (initialized) {
        if (callback != null) {
          callback.onSuccess(null);
        }
        return;
      }

      // Fails before any state is touched, e.g. a null context throws "Argument 'Context' cannot
      // be null".
      PPValidate.notNull(context, "Context");

      // Must precede setConfig, because the post-processing it schedules reads the app context
      // back from PPBase.
      PPBase.Factory.getInstance().initialize(context);
      // Applied before checkApplicationInfo because, per the validation messages, the config can
      // supply the app id, key and secret.
      setConfig(config);

      // Validate app credentials and manifest declarations
      PPValidate.checkApplicationInfo();
      PPValidate.hasPPActivity(context);
      PPValidate.hasPPProvider(context);
      PPValidate.hasPPReceiver(context);

      initialized = true;
      if (callback != null) {
        callback.onSuccess(null);
      }
    }

    /**
     * A null config returns without scheduling post-processing. Each non-null call applies the
     * config and runs initPostProcess again.
     */
    public static void setConfig(PPConfig config) {
      if (config == null) return;

      config.apply();

      PPSdk.initPostProcess();
    }

    /**
     * Referrer registration at the end runs immediately on the calling thread. The environment
     * check is posted to the main looper and runs about 300 ms later.
     */
    private static void initPostProcess() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                final Context context = PPBase.Factory.getInstance().getAppContext();
                // If the base layer has no app context yet, the environment check is skipped
                // entirely.
                if (context == null) return;

                PPApiServer apiServer = PPNetwork.getApiServer();
                // Any server other than REAL shows a short toast with the environment name. The
                // crack-app check runs only against REAL, and only when the option flag enables
                // it.
                if (apiServer != PPApiServer.REAL) {
                    Toast.makeText(context, String.format("P+ SDK Environment : %s", apiServer.name()), Toast.LENGTH_SHORT).show();

                } else {
                    if(PPOptionConfig.checkCrackApp()) {
                      PPApp.checkCrackApp(context);
                    }
                }
            }
        }, 300);

        PPReferrer.registerReferrer(PPBase.Factory.getInstance().getAppContext());
    }

    // CREATE API REFERENCE
    public static PPDevice Device() {
        // Like every accessor below, this delegates to the module's Factory and does not check
        // whether initialize has run.
        return PPDevice.Factory.getInstance();
    }

    public static PPEula Eula() {
        return PPEula.Factory.getInstance();
    }

    public static PPAuth Auth() {
        return PPAuth.Factory.getInstance();
    }

    public static PPBanner Banner() {
        return PPBanner.Factory.getInstance();
    }

    public static PPCustomerCenter CustomerCenter() {
        return PPCustomerCenter.Factory.getInstance();
    }

    public static PPPush Push() {
        return PPPush.Factory.getInstance();
    }

    public static PPBadge Badge() {
        return PPBadge.Factory.getInstance();
    }

    public static PPPushRemote PushRemote() {
        return PPPushRemote.Factory.getInstance();
    }

    public static PPPushLocal PushLocal() {
        return PPPushLocal.Factory.getInstance();
    }

    public static PPPurchase Purchase() {
        return PPPurchase.Factory.getInstance();
    }

    public static PPTracking Tracking() {
        return PPTracking.Factory.getInstance();
    }

    public static PPMember Member() {
        return PPMember.Factory.getInstance();
    }

    public static PPExternal External() {
        return PPExternal.Factory.getInstance();
    }

    /**
     * The cast succeeds only while PPPush.Factory returns a PPPushImpl. Any other implementation
     * would throw ClassCastException here, and the same holds for the clicked listener.
     */
    public static void setOnPushReceivedListener(PPCallback<String> listener) {
        ((PPPushImpl) PPSdk.Push()).setOnReceivedListener(listener);
    }

    public static void setOnPushClickedListener(PPCallback<Void> listener) {
        ((PPPushImpl) PPSdk.Push()).setOnClickedListener(listener);
    }

    /**
     * Forwarded straight to PPReferrer, the module whose registration initPostProcess triggers.
     */
    public static void setOnNewbieListener(PPCallback<Map<String, Object>> listener) {
        PPReferrer.setOnNewbieListener(listener);
    }

    /**
     * Same cast dependency as the push listeners, here on PPPurchaseImpl.
     */
    public static void setOnRetryPurchaseListener(PPCallback<List<IAPResult>> listener) {
        ((PPPurchaseImpl) PPPurchase.Factory.getInstance()).setOnRetryPurchaseListener(listener);
    }
}
