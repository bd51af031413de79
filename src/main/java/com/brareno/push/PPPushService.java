/*
 * Receives Firebase data messages and forwards the "message" entry of their data map, tagged
 * "remote", to the push implementation once PPBase has been initialized with this service.
 */
package com.brareno.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brareno.base.PPBase;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.push.internal.PPPushImpl;

import java.util.Map;

public class PPPushService extends FirebaseMessagingService {

    private static PPLogger logger = PPLoggerFactory.getLogger(PPPushService.class);


    @Override
    public void onMessageReceived(RemoteMessage message) {

        logger.d("From: %s", message.getFrom());

        PPBase.Factory.getInstance().initialize(this);

        Map<String, String> data = message.getData();

        // The cast requires PPPush.Factory to return a PPPushImpl; if the data map has no
        // "message" key, null is passed on.
        PPPushImpl pushImpl = (PPPushImpl) PPPush.Factory.getInstance();
        pushImpl.notifyPush(this, data.get("message"), "remote");
    }

}
