/*
 * Turns one push payload into an Android notification and badge update. The constructor parses the
 * message string as JSON into a PushContainer and throws JSONException on malformed text; every
 * other method reads its settings from that container. generateNotification applies sound,
 * vibration, lights, the click intent and flags first. A PPTask then builds the text, icons and
 * optional custom RemoteViews, and its onSuccess posts the result. getPushInfo supplies the JSON
 * carried by the click intent, and showBadge runs separately.
 */
package com.brareno.push.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.brareno.PPReceiver;
import com.brareno.PPSdk;
import com.brareno.R;
import com.brareno.app.util.PPAppUtil;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPPermissionManager;
import com.brareno.base.task.PPTask;
import com.brareno.base.util.PPImageUtil;
import com.brareno.push.PPPushService;
import com.brareno.push.model.PushContainer;

import org.json.JSONException;
import org.json.JSONObject;

class PPPushMessage {

    /**
     * One channel serves every push; setChannel creates it only once, so the importance taken from
     * the first push's priority stays for all later pushes.
     */
    private static final String CHANNEL_ID = "nps_notify";

    private static PPLogger logger = PPLoggerFactory.getLogger(PPPushService.class);

    private final Context mContext;
    private final PushContainer pushContainer;
    private final String mFrom;

    PPPushMessage(Context context, String from, String message) throws JSONException {
        this.mContext = context;
        this.mFrom = from;
        this.pushContainer = new PushContainer(mContext, new JSONObject(message));
    }

    boolean isAvailable() {
        return pushContainer.isAvailable();
    }

    String getPushType() {
        return pushContainer.getType();
    }

    /**
     * A badge of 0 leaves the badge untouched. With isIncr the pushed value is ignored and the
     * current count rises by one, for example 3 becomes 4; otherwise the count is set to the
     * pushed value.
     */
    void showBadge() {
        //if not setting badge
        if (pushContainer.getBadge() == 0) {
            return;
        }
        //if increase badge
        if (pushContainer.isIncr()) {
            int currentBadge = PPSdk.Badge().getBadgeCount();
            PPSdk.Badge().setBadgeCount(mContext, ++currentBadge, 0);
        } else {
            PPSdk.Badge().setBadgeCount(mContext, pushContainer.getBadge(), 0);
        }
    }

    /**
     * A snapshot of the push that rides in the click intent; if a put fails, the stack trace is
     * printed and the object keeps only the fields put before the failure.
     */
    JSONObject getPushInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("from", mFrom);
            json.put("id", pushContainer.getId());
            json.put("type", pushContainer.getType());
            json.put("title", pushContainer.getTitleForHtml());
            json.put("content", pushContainer.getContentForHtml());
            json.put("url", pushContainer.getUrl());
            json.put("extra_info", pushContainer.getExtraInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    void generateNotification() {
        try {
            final NotificationManager notificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // cancel and notify both use id 0, so this tag alone identifies the notification: each
            // push type has one slot, and a new push of that type replaces the previous one.
            final String notifyTag = mContext.getPackageName() + ":" + pushContainer.getType();
            // 이전에 보낸
            notificationManager.cancel(notifyTag, 0);

            final NotificationCompat.Builder builder;
            // From Android O a notification needs a channel, so the channel is ensured before the
            // builder is bound to it; older versions use the channel-less constructor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setChannel(notificationManager, CHANNEL_ID);
                builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
            } else {
                builder = new NotificationCompat.Builder(mContext);
            }
            setNotifyDefaults(builder);
            setContentIntent(builder);
            setNotifyConfigure(builder);

            // Only the view step, where bitmaps are loaded, runs inside the task; the manager
            // captured above posts the finished notification in onSuccess.
            new PPTask<NotificationCompat.Builder, Notification>(new PPCallback()) {
                @Override
                protected Notification doWork(NotificationCompat.Builder builder) throws PPException {
                    return setNotifyView(builder);
                }

                @Override
                protected void onSuccess(Notification notification) {
                    notificationManager.notify(notifyTag, 0, notification);
                }

            }.execute(builder);
        } catch (Exception e) {
            logger.e("MessageReceived : ", e);
        }
    }

    private void setNotifyDefaults(NotificationCompat.Builder builder) {

        builder.setDefaults(pushContainer.getDefaults());
        // (FLAG | defaults) == defaults holds only when that flag bit is already set. For example,
        // defaults 3 (sound 1 + vibrate 2) passes the sound and vibrate tests, while lights (4)
        // gives 7 and is skipped.
        if ((NotificationCompat.DEFAULT_SOUND | pushContainer.getDefaults()) == pushContainer
                .getDefaults()) {
            // The app may ship a raw resource named gcm_notification_sound; an id of 0 means there
            // is none, and the default sound stays.
            int resIdSound = mContext.getResources().getIdentifier(
                    "gcm_notification_sound", "raw", mContext.getPackageName());
            if (resIdSound != 0) {
                builder.setSound(Uri
                        .parse("android.resource://" + mContext.getPackageName() + "/"
                                + resIdSound));
            }
        }
        if ((NotificationCompat.DEFAULT_VIBRATE | pushContainer.getDefaults()) == pushContainer
                .getDefaults()) {
            // Without the VIBRATE permission, the vibrate bit is cleared from the defaults set
            // above. With the permission, a custom pattern replaces the default only when the
            // container has one.
            if (PPPermissionManager.hasPermission(mContext, android.Manifest.permission.VIBRATE)) {
                if (pushContainer.getVibrates() != null) {
                    builder.setVibrate(pushContainer.getVibrates());
                }
            } else {
                builder.setDefaults(pushContainer.getDefaults()
                        & ~NotificationCompat.DEFAULT_VIBRATE);
            }
        }
        if ((NotificationCompat.DEFAULT_LIGHTS | pushContainer.getDefaults()) == pushContainer
                .getDefaults()) {
            int[] lights = pushContainer.getLights();
            if (lights != null) {
                // The lights array is read as colour, on-milliseconds and off-milliseconds, so it
                // needs at least three elements.
                builder.setLights(lights[0], lights[1], lights[2]);
            }
        }
    }

    private void setContentIntent(NotificationCompat.Builder builder) {
        Intent openIntent = new Intent(mContext, PPReceiver.class);
        openIntent.setAction(PPPushImpl.ACTION_PUSH_CLICK);
        openIntent.putExtra(PPPushImpl.EXTRA_PUSH_CLICK_INFO, getPushInfo().toString());

        // The request code is the type's hash, and FLAG_UPDATE_CURRENT makes a later push of the
        // same type replace the extras of the existing PendingIntent, matching the
        // one-slot-per-type tag.
        int requestCode = pushContainer.getType().hashCode();
        PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, requestCode,
                openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
    }

    private void setNotifyConfigure(NotificationCompat.Builder builder) {
        builder.setWhen(System.currentTimeMillis());
        builder.setOngoing(pushContainer.isOnGoing());
        builder.setAutoCancel(pushContainer.isAutoCancel());
        builder.setOnlyAlertOnce(pushContainer.isOnlyAlertOnce());
        builder.setPriority(pushContainer.getPriority());
    }

    private Notification setNotifyView(NotificationCompat.Builder builder) {
        builder.setTicker(pushContainer.getTitleForHtml());
        builder.setContentTitle(pushContainer.getTitleForHtml());
        builder.setContentText(pushContainer.getContentForHtml());

        // Fallback order: an app drawable named gcm_notification_icon beats the SDK icon. The
        // large icon comes from the container URI, then a drawable named
        // gcm_notification_large_icon, then the app icon resized to 48.
        int iconId = mContext.getResources().getIdentifier(
                "gcm_notification_icon", "drawable", mContext.getPackageName());
        if (iconId == 0) iconId = R.drawable.pp_notification_icon;
        builder.setSmallIcon(iconId);

        Bitmap largeIcon = getBitmapByUri(pushContainer.getGcmNotificationLargeIcon(),
                "gcm_notification_large_icon");
        if (largeIcon == null) {
            Drawable drawable = PPAppUtil.getAppIcon(mContext);
            if (drawable != null) {
                largeIcon = PPImageUtil.drawableToBitmapWithResize(mContext, drawable, 48);
            }
        }
        builder.setLargeIcon(largeIcon);

        if (!pushContainer.isCustomView()) {
            return builder.build();
        }

        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.pp_notification);
        builder.setContent(views);

        // iconId cannot be 0 here because of the fallback above, so a missing large icon falls
        // back to decoding the small icon.
        if (largeIcon != null) {
            views.setImageViewBitmap(R.id.pp_iv_icon, largeIcon);
        } else if (iconId != 0) {
            views.setImageViewBitmap(R.id.pp_iv_icon,
                    BitmapFactory.decodeResource(mContext.getResources(), iconId));
        }

        views.setTextViewText(R.id.pp_tv_title, pushContainer.getTitleForHtml());
        views.setTextViewText(R.id.pp_tv_content, pushContainer.getContentForHtml());
        // setLong calls the view's setTime(long) by name, stamping the date view with the current
        // time.
        views.setLong(R.id.pp_tv_date, "setTime", System.currentTimeMillis());
        views.setTextColor(R.id.pp_tv_title, pushContainer.getTitleColor());
        views.setTextColor(R.id.pp_tv_content, pushContainer.getContentColor());
        views.setTextColor(R.id.pp_tv_date, pushContainer.getContentColor());

        // A solid-colour bitmap goes in first, and a top background image replaces it if that
        // image loads. If there is no picture URL, the notification is finished at this point.
        views.setImageViewBitmap(R.id.pp_iv_background,
                convertColorToBitmap(pushContainer.getNotifyBgColor()));
        if (pushContainer.getNotifyTopBgImageUrl() != null) {
            Bitmap topBG = getBitmapByUri(pushContainer.getNotifyTopBgImageUrl(), null);
            if (topBG != null) {
                views.setImageViewBitmap(R.id.pp_iv_background, topBG);
            }
            if (pushContainer.getNotifyBgImageUrl() == null) {
                return builder.build();
            }
        }

        // The picture is shown only if it decodes. On Jelly Bean and later, the same RemoteViews
        // also become the expanded layout; older versions fall through to the plain build.
        if (pushContainer.getNotifyBgImageUrl() != null) {
            Bitmap notifyBgImage = getBitmapByUri(pushContainer.getNotifyBgImageUrl(), null);
            if (notifyBgImage != null) {
                views.setImageViewBitmap(R.id.pp_iv_picture, notifyBgImage);
                views.setViewVisibility(R.id.pp_iv_picture, View.VISIBLE);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Notification notification = builder.build();
                notification.bigContentView = views;
                return notification;
            }
        }

        return builder.build();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setChannel(NotificationManager notificationManager, String channelId) {
        if (notificationManager.getNotificationChannel(channelId) != null) {
            return;
        }
        CharSequence name = mContext.getString(R.string.pp_noti_channel_name);
        NotificationChannel notificationChannel
                = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT + pushContainer.getPriority());
        notificationChannel.enableVibration(true);
        notificationChannel.enableLights(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        notificationChannel.setShowBadge(true);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * A non-empty URI takes precedence over the resource name; if both are empty, the result is
     * null.
     */
    private Bitmap getBitmapByUri(String strUri, String name) {
        Bitmap bitmap = null;

        if (!TextUtils.isEmpty(strUri)) {
            bitmap = PPImageUtil.getBitmapByUri(strUri);
        } else if (!TextUtils.isEmpty(name)) {
            int id = mContext.getResources().getIdentifier(name,
                    "drawable", mContext.getPackageName());
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), id);
        }

        return bitmap;
    }

    /**
     * Colour 0 means no background and returns null. Alpha is dropped and the pixel is stored as
     * RGB_565, so 0x80FF0000 becomes opaque red and the channels lose their low bits.
     */
    private Bitmap convertColorToBitmap(int color) {
        if (color == 0) {
            return null;
        }

        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        Bitmap notifyBgImage = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        notifyBgImage.setPixel(0, 0, Color.rgb(red, green, blue));
        return notifyBgImage;
    }
}
