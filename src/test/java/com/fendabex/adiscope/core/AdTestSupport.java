package com.fendabex.adiscope.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.fendabex.adiscope.core.network.SessionManager;
import com.fendabex.adiscope.stub.AdServer;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test plumbing for the ad SDK: a fresh process state (the SDK keeps its objects in static
 * singletons, which outlive one test in Robolectric's shared sandbox), the stand-in server wired
 * through the SDK's adiscope.server.url setting, and waiting on the main looper.
 */
public final class AdTestSupport {

    /** Clears the SDK's singletons and points the SDK at server. */
    public static void freshSdk(AdServer server) throws Exception {
        System.setProperty("adiscope.server.url", server.url());
        for (Class<?> c : new Class<?>[]{CoreManager.class, SessionManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** A started activity whose app carries the given manifest meta-data (null: none). */
    public static Activity hostActivity(Bundle metaData) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        if (metaData != null) {
            shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                    .applicationInfo.metaData = metaData;
        }
        return activity;
    }

    /**
     * Runs the main looper until condition holds (background requests post their results there);
     * its clock moves 10 ms a turn, so delayed tasks such as load timeouts come due.
     */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private AdTestSupport() {
    }
}
