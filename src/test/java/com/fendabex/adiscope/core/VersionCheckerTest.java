/*
 * Checks VersionChecker.checkNetworkVersion against per-network minimums. Versions at or above a
 * network's minimum return true. Older versions, and networks it does not know, throw
 * InvalidVersionException.
 */
package com.fendabex.adiscope.core;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class VersionCheckerTest {

    @Test
    public void adapterAtOrAboveTheMinimumPassesAndOlderOrUnknownIsRefused() throws Exception {
        assertTrue(VersionChecker.checkNetworkVersion("19.4.0.2", "admob"));
        assertTrue(VersionChecker.checkNetworkVersion("20.0.0.0", "admob"));
        assertTrue(VersionChecker.checkNetworkVersion("10.0.0.0", "applovin"));
        for (String[] refused : new String[][] {{"19.3.9.9", "admob"}, {"19.3.20.0", "admob"}, {"1.0.0.0", "nobody"}}) {
            try {
                VersionChecker.checkNetworkVersion(refused[0], refused[1]);
                fail(refused[1] + " " + refused[0] + " must be refused");
            } catch (VersionChecker.InvalidVersionException expected) {
                assertTrue(expected.getMessage().startsWith(refused[1] + ":" + refused[0]));
            }
        }
    }
}
