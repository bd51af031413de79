// Stand-in for Firebase Cloud Messaging's server-side records (not a real service): which topics
// each push token is subscribed to, as the platform server would look them up with FCM's instance
// ID service. The FirebaseMessaging stand-in writes here; CommerceRoutes reads here.
package com.brareno.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FcmLedger {

    private static final Map<String, Set<String>> TOPICS = new ConcurrentHashMap<>();

    private FcmLedger() {
    }

    public static void subscribe(String token, String topic) {
        TOPICS.computeIfAbsent(token, k -> ConcurrentHashMap.newKeySet()).add(topic);
    }

    public static void unsubscribe(String token, String topic) {
        Set<String> topics = TOPICS.get(token);
        if (topics != null) topics.remove(topic);
    }

    /** The topics of this token (empty when none). */
    public static List<String> topics(String token) {
        Set<String> topics = token == null ? null : TOPICS.get(token);
        return topics == null ? new ArrayList<String>() : new ArrayList<>(topics);
    }
}
