// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (not the real library): topic
// subscriptions of this instance's token, recorded where the platform server stand-in looks them up
// (com.brareno.stub.FcmLedger), as FCM keeps them on its side.
package com.google.firebase.messaging;

import com.brareno.stub.FcmLedger;
import com.google.firebase.iid.FirebaseInstanceId;

public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        FcmLedger.subscribe(FirebaseInstanceId.getInstance().getToken(), topic);
    }

    public void unsubscribeFromTopic(String topic) {
        FcmLedger.unsubscribe(FirebaseInstanceId.getInstance().getToken(), topic);
    }
}
