package sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brareno.CoreTestSupport;
import com.brareno.PPConfig;
import com.brareno.PPSdk;
import com.brareno.network.model.PPApiServer;
import com.brareno.stub.PlatformServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/**
 * The Unity part of the sample host: it plays the Unity engine. It sets the game's current activity,
 * calls the SDK through PPFacadeWrapper the way Unity's C# side does (by method name, through
 * JNI/reflection), lets the started PPUnityActivity run, and prints the message Unity receives.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleHostUnity {

    private PlatformServer server;
    private Activity game;
    private Object facade;

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.resetSdk();
        server = PlatformServer.start();
        PPConfig config = new PPConfig.Builder()
                .App().setAppId(1001).setAppKey("sample-key").setAppSecret("sample-secret").and()
                .Network().setApiServer(PPApiServer.LOCAL).setDevApiServerAddress(server.address()).and()
                .build();
        game = Robolectric.setupActivity(Activity.class);
        PPSdk.initialize(game, config);
        PPSdk.setConfig(config);

        // Unity: UnityPlayer.currentActivity is the game, and the C# side creates the Java facade.
        UnityPlayer.currentActivity = game;
        facade = Class.forName("com.brareno.unity3d.PPFacadeWrapper").getDeclaredConstructor().newInstance();
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Calls a facade method by name, runs the activity it starts and returns the message Unity gets. */
    private String[] unityCall(String method, Class<?>[] types, Object... args) throws Exception {
        Method m = facade.getClass().getDeclaredMethod(method, types);
        m.setAccessible(true);
        m.invoke(facade, args);
        Intent started = shadowOf(game).getNextStartedActivity();
        Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (UnityPlayer.messages) {
                if (!UnityPlayer.messages.isEmpty()) {
                    String[] message = UnityPlayer.messages.remove(0);
                    System.out.println("[SampleHostUnity] " + method + " -> " + message[0] + "." + message[1] + " " + message[2]);
                    return message;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no message for " + method);
    }

    @Test
    public void unityCallsAndAnswers() throws Exception {
        String[] logout = unityCall("logout", new Class<?>[]{String.class}, "req-logout");
        assertEquals("OnSuccess", logout[1]);
        assertTrue(logout[2].contains("\"request_id\":\"req-logout\""));

        String[] permissions = unityCall("checkPPPermissions", new Class<?>[]{String.class, String.class},
                "req-perm", "android.permission.CAMERA");
        assertTrue(permissions[2].contains("\"request_id\":\"req-perm\""));

        String[] profile = unityCall("openProfile", new Class<?>[]{String.class, String.class}, "UNKNOWN", "req-profile");
        assertEquals("OnFail", profile[1]);
        assertTrue(profile[2].contains("\"request_id\":\"req-profile\""));
    }
}
