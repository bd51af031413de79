// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not the real library): a plain
// Service. A message is delivered as an Intent with action MESSAGING_EVENT (the action the manifest
// declares) whose extras are the message ("from" plus the data entries); the service turns it into
// a RemoteMessage and calls onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /** Called for each message delivered to this service. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when the device's token changes. */
    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction()) && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
