/*
 * Holds the static checks that PPSdk.initialize runs. Each check throws PPInitException with a
 * message telling the integrator what to declare. The manifest checks look up a component of this
 * package by class through PackageManager. A NameNotFoundException is printed and then treated
 * like a missing declaration, so an undeclared component always ends in the exception rather than
 * a silent pass.
 */
package com.brareno;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;

import com.brareno.app.PPApp;
import com.brareno.base.exception.PPInitException;

public class PPValidate {

    private static final String PP_ACTIVITY_NOT_FOUND_REASON
            = "PPActivity is not declared in the AndroidManifest.xml, please add com.brareno.PPActivity to your AndroidManifest.xml file.";

    private static final String PP_PROVIDER_NOT_FOUND_REASON
            = "PPProvider is not declared in the AndroidManifest.xml, please add com.brareno.PPProvider to your AndroidManifest.xml file.";

    private static final String PP_RECEIVER_NOT_FOUND_REASON
            = "PPReceiver is not declared in the AndroidManifest.xml, please add com.brareno.PPReceiver to your AndroidManifest.xml file.";

    private static final String PP_APP_ID_NOT_FOUND_REASON
            = "PPAppId is not declared in the String.xml, please add pp_app_id to your string.xml file or App().setAppId to PPConfig";

    private static final String PP_APP_KEY_NOT_FOUND_REASON
            = "PPAppKey is not declared in the String.xml, please add pp_app_key to your string.xml file or App().setAppKey to PPConfig";

    private static final String PP_APP_SECRET_NOT_FOUND_REASON
            = "PPAppSecret is not declared in the String.xml, please add pp_app_secret to your string.xml file or App().setAppSecret to PPConfig";

    /**
     * The name only shapes the message, e.g. notNull(null, "Context") throws "Argument 'Context'
     * cannot be null".
     */
    static void notNull(Object object, String name) {
        if (object == null) {
            throw new PPInitException("Argument '" + name + "' cannot be null");
        }
    }

    /**
     * A null PackageManager leaves info null, which is reported the same way as an undeclared
     * activity.
     */
    static void hasPPActivity(Context context) {
        ActivityInfo info = null;

        PackageManager manager = context.getPackageManager();
        if(manager != null) {
            ComponentName componentName = new ComponentName(context, PPActivity.class);
            try {
                // Only a non-null result matters here. The GET_META_DATA flag does not affect
                // whether the lookup succeeds.
                info = manager.getActivityInfo(componentName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                // The trace is printed and info stays null, so control falls through to the throw
                // below.
                e.printStackTrace();
            }
        }

        if(info == null) {
            throw new PPInitException(PP_ACTIVITY_NOT_FOUND_REASON);
        }
    }

    static void hasPPProvider(Context context) {
        ProviderInfo info = null;

        PackageManager manager = context.getPackageManager();
        if(manager != null) {
            ComponentName componentName = new ComponentName(context, PPProvider.class);
            try {
                info = manager.getProviderInfo(componentName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        if(info == null) {
            throw new PPInitException(PP_PROVIDER_NOT_FOUND_REASON);
        }
    }

    /**
     * Unlike the activity and provider checks, this one calls getPackageManager() without a null
     * guard.
     */
    static void hasPPReceiver(Context context) {
        ActivityInfo info = null;

        ComponentName componentName = new ComponentName(context, PPReceiver.class);
        try {
            info = context.getPackageManager().getReceiverInfo(componentName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(info == null) {
            throw new PPInitException(PP_RECEIVER_NOT_FOUND_REASON);
        }
    }


    /**
     * Checks run in order id, key, secret, and only the first missing value is reported.
     */
    static void checkApplicationInfo() {
        // An id of 0 counts as not configured.
        if( PPApp.getAppId() == 0 ) {
            throw new PPInitException(PP_APP_ID_NOT_FOUND_REASON);
        }

        // TextUtils.isEmpty treats both null and "" as missing, and the secret check below does
        // the same.
        if( TextUtils.isEmpty(PPApp.getAppKey()) ) {
            throw new PPInitException(PP_APP_KEY_NOT_FOUND_REASON);
        }

        if( TextUtils.isEmpty(PPApp.getAppSecret()) ) {
            throw new PPInitException(PP_APP_SECRET_NOT_FOUND_REASON);
        }
    }

}
