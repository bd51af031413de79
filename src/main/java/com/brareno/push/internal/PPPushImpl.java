package com.brareno.push.internal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.util.PPWebUtil;
import com.brareno.push.PPPush;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows push messages and reports them to the app's listeners. PPReceiver hands the notification
 * click and the local push alarm broadcasts to onReceive.
 */
public class PPPushImpl implements PPPush {
    private static PPLogger logger = PPLoggerFactory.getLogger(PPPush.class);

    /**
     * Broadcast of a notification click; extra EXTRA_PUSH_CLICK_INFO holds the push info JSON.
     */
    public static final String ACTION_PUSH_CLICK = "com.brareno.push.click";
    public static final String EXTRA_PUSH_CLICK_INFO = "push_click_info";
    /**
     * Broadcast of a due local push; extra EXTRA_LOCAL_PUSH_MESSAGE holds the push message JSON.
     */
    public static final String ACTION_LOCAL_PUSH = "com.brareno.push.local";
    public static final String EXTRA_LOCAL_PUSH_MESSAGE = "push_local_message";

    private PPCallback<String> onReceivedListener;
    private PPCallback<Void> onClickedListener;
    private long pushClickId;

    public void setOnReceivedListener(PPCallback<String> listener) {
        onReceivedListener = listener;
    }

    public void setOnClickedListener(PPCallback<Void> listener) {
        onClickedListener = listener;
    }

    /**
     * Updates the badge, posts the notification and passes the push info JSON to the received
     * listener. A null or unreadable message is dropped.
     *
     * @param from "remote" or "local"
     */
    public void notifyPush(Context context, String message, String from) {
        logger.i("notifyPush, from : %s, message : %s", from, message);
        if (message == null) {
            logger.w("notifyPush, no message");
            return;
        }
        try {
            PPPushMessage pushMessage = new PPPushMessage(context, from, message);
            if (!pushMessage.isAvailable()) {
                logger.w("notifyPush, nothing to show");
                return;
            }
            pushMessage.showBadge();
            pushMessage.generateNotification();

            if (onReceivedListener != null) {
                onReceivedListener.onSuccess(pushMessage.getPushInfo().toString());
            }
        } catch (JSONException e) {
            logger.e("notifyPush, wrong message : ", e);
        }
    }

    /**
     * Handles the broadcasts PPReceiver gets for push. Returns false for any other action.
     */
    public boolean onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_PUSH_CLICK.equals(action)) {
            onPushClicked(context, intent.getStringExtra(EXTRA_PUSH_CLICK_INFO));
            return true;
        }
        if (ACTION_LOCAL_PUSH.equals(action)) {
            notifyPush(context, intent.getStringExtra(EXTRA_LOCAL_PUSH_MESSAGE), "local");
            return true;
        }
        return false;
    }

    /**
     * Keeps the click id for analytics, tells the clicked listener, then opens the push's url or,
     * without one, the app.
     */
    private void onPushClicked(Context context, String pushClickInfo) {
        logger.i("onPushClicked : %s", pushClickInfo);
        String url = null;
        try {
            JSONObject info = new JSONObject(pushClickInfo);
            synchronized (this) {
                pushClickId = info.optLong("id", 0);
            }
            url = info.optString("url", null);
        } catch (JSONException | NullPointerException e) {
            logger.e("onPushClicked, wrong click info : ", e);
        }

        if (onClickedListener != null) {
            onClickedListener.onSuccess(null);
        }

        if (!TextUtils.isEmpty(url)) {
            PPWebUtil.openUrlView(context, url);
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }

    /**
     * The id of the last clicked push, or 0. Reading it clears it.
     */
    public synchronized long getAndRemovePushClickId() {
        long id = pushClickId;
        pushClickId = 0;
        return id;
    }
}
