package com.fendabex.adiscope.core.context;

import android.content.Context;
import android.os.Bundle;

import com.fendabex.adiscope.core.log.Logger;

/**
 * Receives SDK-level events that need the host's attention, such as "requestVideoReward" when
 * a client-side reward claim could not be sent (its extras name the unit, network, instance,
 * video token and guid). The event is logged as a warning with its extras.
 */
public class SdkContextManager {

    private static SdkContextManager instance;

    private Context context;

    public static synchronized SdkContextManager getInstance() {
        if (instance == null) {
            instance = new SdkContextManager();
        }
        return instance;
    }

    // Holds the application context
    public void initialize(Context context) {
        this.context = context;
    }

    public void handleEvent(String name, Bundle extras) {
        Logger.warn("sdk event " + name + (extras != null ? " " + extras : ""));
    }
}
