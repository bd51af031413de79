// Stand-in for Firebase Cloud Messaging's RemoteMessage (not the real library): one message, read
// from a Bundle whose "from" entry is the sender and whose other string entries are the data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        from = bundle.getString("from");
        Map<String, String> entries = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (!"from".equals(key) && value instanceof String) {
                entries.put(key, (String) value);
            }
        }
        data = Collections.unmodifiableMap(entries);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
