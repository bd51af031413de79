package com.fendabex.adiscope.core.event;

import android.content.Context;
import android.os.Bundle;

import com.fendabex.adiscope.core.log.Logger;

/**
 * The ad SDK's one event tracker: records an event name with its parameters (logged under the
 * SDK's tag). Events sent before initialize are recorded the same way.
 */
public class EventTracker {

    private static EventTracker instance;

    private Context context;

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    // Holds the application context
    public void initialize(Context context) {
        this.context = context;
    }

    public void sendEvent(String name, Bundle params) {
        Logger.debug("event " + name + (params != null ? " " + params : ""));
    }

    public void track(String name, Bundle params) {
        sendEvent(name, params);
    }

    public void trackEvent(String name, Bundle params) {
        sendEvent(name, params);
    }

    public void logEvent(String name, Bundle params) {
        sendEvent(name, params);
    }
}
