/*
 * Initializes the SDK for app 7001 against a fresh PlatformServer. The test logs a
 * tutorial/complete event, then polls the server's recorded tracking events until one with that
 * category arrives. It checks that event's action, app id and tracking id format. The events
 * helper reads the server's event list on each call and keeps only the entries of one category.
 */
package com.brareno.analytics;

import static com.brareno.CoreTestSupport.APP_ID;
import static com.brareno.CoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brareno.CoreTestSupport;
import com.brareno.PPSdk;
import com.brareno.stub.CoreRoutes;
import com.brareno.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Tracking events through PPSdk.Tracking(): sent with the advertising id, signed as the app. */
@RunWith(RobolectricTestRunner.class)
public class PPTrackingTest {

    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        CoreTestSupport.resetSdk();
        CoreTestSupport.initSdk(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<Map<String, String>> events(String category) {
        List<Map<String, String>> found = new ArrayList<>();
        // Each recorded event is a string map; entries whose "category" differs, or is missing,
        // are skipped.
        for (Object o : CoreRoutes.list(server, CoreRoutes.TRACKING_EVENTS).toArray()) {
            @SuppressWarnings("unchecked")
            Map<String, String> event = (Map<String, String>) o;
            if (category.equals(event.get("category"))) {
                found.add(event);
            }
        }
        return found;
    }

    @Test
    public void trackingEventReachesTheServer() throws Exception {
        PPSdk.Tracking().logTrackingEvent(RuntimeEnvironment.getApplication(), "tutorial", "complete");
        // The event is sent asynchronously, so await runs the main looper until the server has
        // recorded it, up to 10 s.
        await(() -> !events("tutorial").isEmpty());
        Map<String, String> event = events("tutorial").get(0);
        assertEquals("complete", event.get("action"));
        // APP_ID 7001 is compared as its decimal string "7001", as the event map holds strings.
        assertEquals(String.valueOf(APP_ID), event.get("app_id"));
        // 36 characters of lowercase hex digits and hyphens is the length of a UUID in its
        // standard text form.
        assertTrue(event.get("tracking_id").matches("[0-9a-f-]{36}"));
    }
}
