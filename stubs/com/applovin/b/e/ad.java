// Stand-in for the AppLovin SDK (not the real library), obfuscated name as c.java uses it: the
// SDK's logger.
package com.applovin.b.e;

import android.util.Log;

public class ad {

    /** Logs a debug line under the tag */
    public void b(String tag, String message) {
        Log.d("AppLovinSdk", "[" + tag + "] " + message);
    }
}
