package sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brareno.CoreTestSupport;
import com.brareno.stub.CoreRoutes;
import com.brareno.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The sample host (run: mvn -B -ntp test -Dtest='SampleHost*' -Dsurefire.failIfNoSpecifiedTests=false):
 * starts the platform server stand-in, which knows the sample game's app, and starts the game's
 * activity; it prints what PPSdk.initialize gave, with good credentials and without the app key.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleHost {

    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        CoreRoutes.addApp(server, SampleHostActivity.APP_ID, SampleHostActivity.APP_KEY, SampleHostActivity.APP_SECRET, "Sample game");
        // Each run is a fresh install and start of the game (Robolectric keeps static state and
        // preferences between test classes).
        CoreTestSupport.resetSdk();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String startGame(String appKey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SampleHostActivity.class)
                .putExtra("server_address", server.address());
        if (appKey != null) {
            intent.putExtra("app_key", appKey);
        }
        return Robolectric.buildActivity(SampleHostActivity.class, intent).setup().get().outcome;
    }

    @Test
    public void initialize() {
        String missingKey = startGame("");
        assertTrue(missingKey, missingKey.startsWith("initialize: PPInitException: PPAppKey is not declared"));

        String good = startGame(null);
        assertEquals("initialize: success", good);
    }
}
