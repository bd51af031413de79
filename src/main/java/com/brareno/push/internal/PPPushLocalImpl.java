/*
 * Schedules and cancels local pushes through AlarmManager. Each push is a broadcast PendingIntent
 * to PPReceiver with ACTION_LOCAL_PUSH, and its request code is the local push id. When the alarm
 * fires, PPPushImpl.onReceive passes the message to notifyPush. cancelLocalPush rebuilds the same
 * intent to find that PendingIntent again.
 */
package com.brareno.push.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.brareno.PPReceiver;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.push.PPPushLocal;

/**
 * Each local push is an alarm with a broadcast to PPReceiver; the local push id is the request
 * code, so the same id replaces or cancels it.
 */
public class PPPushLocalImpl implements PPPushLocal {
    private static PPLogger logger = PPLoggerFactory.getLogger(PPPushLocal.class);

    @Override
    public void addLocalPush(Context context, int localPushId, long triggerAtMillis, String message) {
        logger.i("addLocalPush, id : %d, at : %d", localPushId, triggerAtMillis);
        Intent intent = new Intent(context, PPReceiver.class);
        intent.setAction(PPPushImpl.ACTION_LOCAL_PUSH);
        intent.putExtra(PPPushImpl.EXTRA_LOCAL_PUSH_MESSAGE, message);
        // FLAG_UPDATE_CURRENT reuses a pending intent with the same id and swaps in the new
        // message.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, localPushId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP reads triggerAtMillis as wall clock time and wakes the device if it is
        // asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    }

    @Override
    public void cancelLocalPush(Context context, int localPushId) {
        logger.i("cancelLocalPush, id : %d", localPushId);
        Intent intent = new Intent(context, PPReceiver.class);
        intent.setAction(PPPushImpl.ACTION_LOCAL_PUSH);
        // Extras are ignored when pending intents are matched, so this finds the one addLocalPush
        // made. FLAG_NO_CREATE gives null if none is pending.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, localPushId, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }
}
