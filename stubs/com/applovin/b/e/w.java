// Stand-in for the AppLovin SDK (not the real library), obfuscated name as c.java uses it: the
// SDK's internal core, which owns the logger.
package com.applovin.b.e;

public class w {

    private final ad logger = new ad();
    private volatile boolean loggingDisabled;

    /** The logger */
    public ad u() {
        return logger;
    }

    /** Whether this instance's logging is switched off */
    public boolean e() {
        return loggingDisabled;
    }
}
