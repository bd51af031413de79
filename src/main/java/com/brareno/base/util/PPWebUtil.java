/*
 * Opens web addresses either in an external app through ACTION_VIEW or inside the app, by starting
 * PPActivity with a fragment class name and an argument bundle. Each method does nothing for a
 * null or empty address and logs, rather than throws, when no activity can handle the intent.
 */
package com.brareno.base.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.brareno.PPActivity;
import com.brareno.base.fragment.PPWebCloseFragment;
import com.brareno.base.fragment.PPWebFragment;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.model.PPArguBundle;

public class PPWebUtil {

    private static PPLogger logger = PPLoggerFactory.getLogger(PPWebUtil.class);
    
    public static void openUrlView(Context context, String address) {
        if (!TextUtils.isEmpty(address)) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets a Context that is not an activity start the view;
                // EXCLUDE_FROM_RECENTS keeps the new task out of the recents list.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                i.setData(Uri.parse(address));
                context.startActivity(i);
            } catch (ActivityNotFoundException e) {
                logger.e("Intent.ActionView can't address ... %s", address, e);
            }
        }
    }
    
    public static void openUrlInnerView(Context context, String address) {
        if (!TextUtils.isEmpty(address)) {
            try {
                Intent i = new Intent(context, PPActivity.class);
                // PPActivity receives the fragment to show as a class name under "content" and its
                // arguments under "bundle".
                i.putExtra("content", PPWebCloseFragment.class.getName());
                i.putExtra("bundle", new PPArguBundle().putString("address", address).getBundle());
                context.startActivity(i); 
            } catch (ActivityNotFoundException e) {
                logger.e("Intent.ActionView can't address ... %s", address, e);
            }
        }
    }
    
    public static void openUrlInnerTitleView(Context context, String title, String address) {
        if (!TextUtils.isEmpty(address)) {
            try {
                Intent i = new Intent(context, PPActivity.class);
                i.putExtra("content", PPWebFragment.class.getName());
                // Sets isCloseButton to true next to the title and address; a null title is passed
                // through as is.
                i.putExtra("bundle", new PPArguBundle().putString("title", title).putString("address", address).putBoolean("isCloseButton", true).getBundle());
                context.startActivity(i); 
            } catch (ActivityNotFoundException e) {
                logger.e("Intent.ActionView can't address ... %s", address, e);
            }
        }
    }
    
}
