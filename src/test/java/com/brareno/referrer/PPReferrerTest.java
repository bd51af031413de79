package com.brareno.referrer;

import static com.brareno.CoreTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.brareno.CoreTestSupport;
import com.brareno.PPReceiver;
import com.brareno.PPSdk;
import com.brareno.stub.CoreRoutes;
import com.brareno.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The install report sent at start-up and the newbie listener that gets the server's answer. */
@RunWith(RobolectricTestRunner.class)
public class PPReferrerTest {

    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        CoreTestSupport.resetSdk();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstStartReportsTheInstallOnceAndTellsTheNewbie() throws Exception {
        // The store's install referrer arrives before the game starts the SDK.
        new PPReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(PPReceiver.ACTION_INSTALL_REFERRER).putExtra("referrer", "utm_source=cafe"));

        final CoreTestSupport.Result<Map<String, Object>> newbie = new CoreTestSupport.Result<>();
        PPSdk.setOnNewbieListener(newbie);
        CoreTestSupport.initSdk(server);
        await(() -> newbie.done);
        assertEquals(Boolean.TRUE, newbie.value.get("newbie"));
        assertEquals("utm_source=cafe", newbie.value.get("action"));

        // Already reported for this install: the next start sends nothing.
        PPReferrer.registerReferrer(RuntimeEnvironment.getApplication());
        Thread.sleep(300);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, CoreRoutes.list(server, CoreRoutes.TRACKING_EVENTS).size());
    }
}
