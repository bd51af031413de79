/*
 * Checks PPSdk.initialize's validation and its one-time behaviour. An app id of 0 or an empty
 * secret makes it throw PPInitException, whose message names the missing setting. Valid
 * credentials report success to the callback before initialize returns, and once initialized even
 * empty credentials succeed. Removing PPActivity from the package manager makes initialize fail
 * with a manifest message. Each test gets a fresh PlatformServer and SDK reset, and the server is
 * stopped afterwards.
 */
package com.brareno;

import static com.brareno.CoreTestSupport.APP_ID;
import static com.brareno.CoreTestSupport.APP_KEY;
import static com.brareno.CoreTestSupport.APP_SECRET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.brareno.base.exception.PPInitException;
import com.brareno.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PPSdk.initialize: the app credentials and the manifest components it requires. */
@RunWith(RobolectricTestRunner.class)
public class PPSdkTest {

    private PlatformServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        app = RuntimeEnvironment.getApplication();
        CoreTestSupport.resetSdk();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the message of the PPInitException that initialize throws; if initialize returns
     * normally the test fails, and the final return is there only to satisfy the compiler.
     */
    private String initFailure(PPConfig config) {
        try {
            PPSdk.initialize(app, config, null);
        } catch (PPInitException e) {
            return e.getErrorMsg();
        }
        fail("initialized");
        return null;
    }

    @Test
    public void initializeNeedsEveryCredentialThenSucceedsOnce() throws Exception {
        assertTrue(initFailure(CoreTestSupport.config(server, 0, APP_KEY, APP_SECRET).build()).contains("add pp_app_id"));
        // Reset between the two failing attempts so that the second one starts from a fresh SDK
        // state.
        CoreTestSupport.resetSdk();
        assertTrue(initFailure(CoreTestSupport.config(server, APP_ID, APP_KEY, "").build()).contains("add pp_app_secret"));

        CoreTestSupport.Result<Void> first = new CoreTestSupport.Result<>();
        PPSdk.initialize(app, CoreTestSupport.config(server, APP_ID, APP_KEY, APP_SECRET).build(), first);
        // done is checked with no await, which shows that the callback ran before initialize
        // returned.
        assertTrue(first.done);
        assertEquals(null, first.error);

        // Once initialized, later calls only report success.
        CoreTestSupport.Result<Void> again = new CoreTestSupport.Result<>();
        // App id 0 and an empty key and secret fail validation in the first checks, yet here they
        // succeed because the SDK is already initialized.
        PPSdk.initialize(app, CoreTestSupport.config(server, 0, "", "").build(), again);
        assertTrue(again.done);
    }

    @Test
    public void initializeNeedsPPActivityInTheManifest() {
        // Only PPActivity's entry is removed from the shadow package manager, so initialize fails
        // even though the credentials are valid.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, PPActivity.class));
        assertTrue(initFailure(CoreTestSupport.config(server, APP_ID, APP_KEY, APP_SECRET).build())
                .startsWith("PPActivity is not declared in the AndroidManifest.xml"));
    }
}
