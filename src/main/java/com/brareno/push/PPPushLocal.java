package com.brareno.push;

import android.content.Context;

import com.brareno.push.internal.PPPushLocalImpl;

/**
 * Local pushes: a push message scheduled on this device. When it is due, PPReceiver gets the alarm
 * and the message is shown like a remote push.
 */
public interface PPPushLocal {

    /**
     * Schedules a local push. A push with the same id replaces the earlier one.
     *
     * @param localPushId     id used to replace or cancel it
     * @param triggerAtMillis wall clock time (System.currentTimeMillis()) to show it at
     * @param message         push message JSON, the same as a remote push's "message"
     */
    void addLocalPush(Context context, int localPushId, long triggerAtMillis, String message);

    /**
     * Cancels a scheduled local push.
     */
    void cancelLocalPush(Context context, int localPushId);

    class Factory {
        private static volatile PPPushLocal instance;

        public static PPPushLocal getInstance() {
            if (instance == null) {
                synchronized (PPPushLocal.class) {
                    if (instance == null) {
                        instance = new PPPushLocalImpl();
                    }
                }
            }
            return instance;
        }
    }
}
