/*
 * Tests PPSdk.Auth().request against a PlatformServer started fresh for each test. A successful
 * GET hands back the response body as a string. A platform error code reaches onFail as a
 * PPApiException, and an HTTP error status reaches it as a PPNetworkException whose cause holds
 * the status. setUp starts the server before resetting the SDK and initializing it against that
 * server, and tearDown stops the server.
 */
package com.brareno.network;

import static com.brareno.CoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brareno.CoreTestSupport;
import com.brareno.PPSdk;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.PPNetworkException;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The generic PPSdk.Auth().request call: the value as JSON, and the server's errors at onFail. */
@RunWith(RobolectricTestRunner.class)
public class PPNetworkTest {

    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started first because initSdk takes it and points the SDK at it.
        server = PlatformServer.start();
        CoreTestSupport.resetSdk();
        CoreTestSupport.initSdk(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Passes false as the fourth argument and collects the outcome in a CoreTestSupport.Result.
     * await polls result.done, so the caller only reads value or error once the callback has
     * fired.
     */
    private CoreTestSupport.Result<String> request(String path, String method, Map<String, Object> params) throws Exception {
        final CoreTestSupport.Result<String> result = new CoreTestSupport.Result<>();
        PPSdk.Auth().request(path, method, params, false, result);
        await(() -> result.done);
        return result;
    }

    @Test
    public void requestGivesTheValueOrTheServersError() throws Exception {
        // The path keeps its {app_id} placeholder. Only a substring of the body is checked, and
        // the body itself is the failure message.
        CoreTestSupport.Result<String> ok = request("/apps/{app_id}", "get", null);
        assertTrue(ok.value, ok.value.contains("\"app_title\":\"Sudda\""));

        // The platform's answer with an error code.
        Map<String, Object> noTrackingId = new HashMap<>();
        noTrackingId.put("category", "tutorial");
        // The body sends a category but no tracking_id, so the server refuses with
        // API_ERR_CONDITION and its own detail text.
        PPApiException api = (PPApiException) request("/members/analytics/referrer/ANDROID", "POST", noTrackingId).error;
        assertEquals(ErrorCode.API_ERR_CONDITION.code, api.getResultCode());
        assertEquals("tracking_id is required", api.getErrorMessageDetail());

        // An HTTP error status (PPNetwork wraps the client's exception once more).
        PPNetworkException http = (PPNetworkException) request("/no/such/path", "GET", null).error;
        // The status sits on the cause, because the outer exception wraps the client's one.
        assertEquals(404, ((PPNetworkException) http.getCause()).getHttpStatus());

        // A path value goes in as it is; a screen's loading-dialog callback without a task gets the failure.
        Map<String, Object> name = new HashMap<>();
        name.put("name", "a$1");
        CoreTestSupport.Result<String> failed = new CoreTestSupport.Result<>();
        // The callback is a PPCallbackDialog on a Robolectric activity, and the failure must still
        // reach the wrapped Result.
        PPSdk.Auth().request("/no/such/{name}", "GET", name, false,
                new PPCallbackDialog<>(Robolectric.buildActivity(Activity.class).setup().get(), failed));
        await(() -> failed.done);
        assertEquals(404, ((PPNetworkException) failed.error.getCause()).getHttpStatus());
        // The logged request line shows that "a$1" was put into the path unchanged and that a
        // query string followed it.
        assertTrue(server.log.stream().anyMatch(l -> l.startsWith("GET /no/such/a$1?")));
    }
}
