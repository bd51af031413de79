/*
 * Drives PPFacadeWrapper the way Unity would and checks that each call ends in exactly one message
 * to UnityPlayer, carrying the call's request id and a response code. setUp resets the SDK, starts
 * a local PlatformServer and points the SDK's API and web addresses at it. It then installs a
 * second activity as UnityPlayer.currentActivity and empties the shared message list. The call
 * helper takes the PPUnityActivity intent the facade started and builds that activity. It then
 * pumps the main looper, closing each screen the job opens and confirming its dialogs, until a
 * message arrives or ten seconds pass.
 */
package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brareno.CoreTestSupport;
import com.brareno.PPConfig;
import com.brareno.PPSdk;
import com.brareno.R;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.stub.MemberRoutes;
import com.brareno.network.model.PPApiServer;
import com.brareno.stub.PlatformServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Every PPFacadeWrapper call starts PPUnityActivity with its command, the activity runs the job, and
 * the job's result reaches Unity with the call's request id.
 */
@RunWith(RobolectricTestRunner.class)
public class PPUnityBridgeTest {

    private PlatformServer server;
    /**
     * Facade calls start PPUnityActivity from this activity, so its shadow holds the intent that
     * call() inspects.
     */
    private Activity unity;

    @Before
    public void setUp() throws Exception {
        // Clears SDK state left by an earlier test before initialising again.
        CoreTestSupport.resetSdk();
        server = PlatformServer.start();
        PPConfig config = new PPConfig.Builder()
                .App().setAppId(1001).setAppKey("unity-key").setAppSecret("unity-secret").and()
                .Network().setApiServer(PPApiServer.LOCAL).setDevApiServerAddress(server.address())
                .setDevWebServerWebAddress(server.address()).and()
                .build();
        // The SDK is initialised on an activity of its own, separate from the one that plays Unity
        // below.
        PPSdk.initialize(Robolectric.setupActivity(Activity.class), config);
        PPSdk.setConfig(config);
        unity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = unity;
        // The list is locked here as in call(), which reads it while the job's background work may
        // still be adding to it.
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The next activity started for a result (plain starts are listed too, with request code -1). */
    static ShadowActivity.IntentForResult nextForResult(ShadowActivity shadow) {
        ShadowActivity.IntentForResult started;
        // Entries with a negative request code are skipped, so only a start for a result is
        // returned; null once the shadow's list is empty.
        do {
            started = shadow.getNextStartedActivityForResult();
        } while (started != null && started.requestCode < 0);
        return started;
    }

    /** Runs one facade call as Unity would, plays the user (closes screens, confirms dialogs) and returns Unity's message. */
    private JsonObject call(Runnable facadeCall, int command, String requestId, String... screens) throws Exception {
        facadeCall.run();
        // The facade call itself only starts PPUnityActivity from Unity's activity; the default of
        // -1 makes a missing command extra fail the check below.
        Intent intent = shadowOf(unity).getNextStartedActivity();
        assertEquals(PPUnityActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(command, intent.getIntExtra("command", -1));

        // setup() takes the activity through create, start and resume, so the job begins here with
        // the intent's command.
        PPUnityActivity activity = Robolectric.buildActivity(PPUnityActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        int screen = 0;
        // Wall-clock budget; if no message comes, the loop ends and the screen and message
        // assertions below fail instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked before handling screens, so the message sent after the last screen closes
            // ends the loop at once.
            synchronized (UnityPlayer.messages) {
                if (!UnityPlayer.messages.isEmpty()) {
                    break;
                }
            }
            // A screen started for a result takes precedence over a dialog shown in the same turn.
            ShadowActivity.IntentForResult started = nextForResult(shadow);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (started != null) {
                // The job's screen opened: it is the expected one, and the user closes it.
                String content = started.intent.hasExtra("content")
                        ? started.intent.getStringExtra("content") : started.intent.getAction();
                // Screens must open in the listed order, and an extra one fails; endsWith lets a
                // full fragment name such as ...PPWelcomeFragment match the short name given.
                assertTrue(command + " opened " + content, screen < screens.length && content.endsWith(screens[screen]));
                screen++;
                // Answering RESULT_CANCELED with no data acts as the user backing out of the
                // screen.
                shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            } else if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.pp_btn_positive) != null) {
                dialog.findViewById(R.id.pp_btn_positive).performClick();
            } else {
                // Nothing to act on yet: gives background requests time to reply before the next
                // turn.
                Thread.sleep(20);
            }
        }
        assertEquals(command + ": screens", screens.length, screen);
        assertTrue(command + " finished", activity.isFinishing());
        String[] message;
        synchronized (UnityPlayer.messages) {
            // Exactly one message per call, so a duplicate answer fails; the first two elements
            // name the target object and method, as the download test checks, and the third holds
            // the JSON.
            assertEquals(command + ": one message", 1, UnityPlayer.messages.size());
            message = UnityPlayer.messages.remove(0);
        }
        JsonObject json = JsonParser.parseString(message[2]).getAsJsonObject();
        assertEquals(requestId, json.get("request_id").getAsString());
        // Every reply is expected as {request_id, response: {response_code, ...}}.
        assertNotNull(json.getAsJsonObject("response").get("response_code"));
        return json;
    }

    @Test
    public void everyCallAnswersUnityWithItsRequestId() throws Exception {
        final PPFacadeWrapper facade = new PPFacadeWrapper();

        // Jobs without a screen answer by themselves (logged out: jobs that need a login fail).
        JsonObject logout = call(() -> facade.logout("r30"), 30, "r30");
        // Logout answers "true" even though no user was logged in.
        assertEquals("true", logout.getAsJsonObject("response").get("value").getAsString());
        JsonObject check = call(() -> facade.checkPPPermissions("r910", "android.permission.CAMERA"), 910, "r910");
        // Robolectric grants no runtime permission by default, so the check answers false.
        assertEquals("false", check.getAsJsonObject("response").get("value").getAsString());
        // An unknown profile type still gets an answer under its request id.
        call(() -> facade.openProfile("NO_SUCH_TYPE", "r520"), 520, "r520");
        call(() -> facade.openMergeToPmangID("r20"), 20, "r20");
        call(() -> facade.checkMaintenanceBanner("r1"), 1, "r1");
        call(() -> facade.unregisterAnonymousUser("r40"), 40, "r40");
        call(() -> facade.certifyValidAccount("EV1", "r50"), 50, "r50");
        call(() -> facade.openPromotionBanner("r400", "{}"), 400, "r400");
        // The two purchase overloads travel as different commands, 700 and 710.
        call(() -> facade.purchase("gem10", true, "payload", "r700"), 700, "r700");
        call(() -> facade.purchase("gem10", true, "payload", "ci", "20240101", "r710"), 710, "r710");

        // Jobs with a screen: the screen the job opens is closed by the user, and that result too
        // reaches Unity under the call's request id.
        call(() -> facade.login("r10"), 10, "r10", "PPWelcomeFragment");
        call(() -> facade.checkPublisherPolicy("r200"), 200, "r200", "PPPublishPolicyFragment");
        call(() -> facade.openTermsAndPolicy("r210"), 210, "r210", "PPWebFragment");
        call(() -> facade.openPersonCert("r300", "EV1"), 300, "r300", "PPPersonCertFragment");
        call(() -> facade.openDashboard("r500"), 500, "r500", "PPDashboardFragment");
        call(() -> facade.openCustomerCenter("faq", "r600"), 600, "r600", "PPCustomerCenterFragment");
        call(() -> facade.grantPermissions("r900", "android.permission.CAMERA", false, "need camera"), 900, "r900", "PPPermissionFragment");

        // Logged in, the invitation share opens the share chooser; closing it still counts as shared.
        MemberRoutes.addAccount(server, "unity@example.com", "pw1234", "unity");
        Map<String, Object> params = new HashMap<>();
        params.put("email", "unity@example.com");
        params.put("passwd", "pw1234");
        final String[] login = new String[1];
        // A raw login request through PPAuth; the reply's JSON text is kept so it can be parsed
        // into a LoginResult.
        PPAuth.Factory.getInstance().request("/accounts/3/login", "POST", params, false, new PPCallback<String>() {
            @Override
            public void onSuccess(String json) {
                login[0] = json;
            }
        });
        // Up to 500 turns of looper idling plus 10 ms sleep, ending early once the reply arrives.
        for (int i = 0; i < 500 && login[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        PPAuthImpl auth = (PPAuthImpl) PPAuth.Factory.getInstance();
        // Storing the parsed result on the auth object is what lets shareInvitation run as a
        // logged-in user, without the login screen.
        auth.setLoginResult(PPGsonManager.getInstance().fromJson(login[0], LoginResult.class));
        try {
            JsonObject share = call(() -> facade.shareInvitation(true, "r510"), 510, "r510", Intent.ACTION_CHOOSER);
            // A code of 0 even though the chooser was closed with RESULT_CANCELED.
            assertEquals(0, share.getAsJsonObject("response").get("response_code").getAsInt());
        } finally {
            // Logs out even if an assertion fails, so the stored login does not outlive this test.
            auth.logout();
        }
    }

    @Test
    public void cachedDownloadTellsUnityItsKey() throws Exception {
        // Only /assets/hero is routed; the second request below expects 404 for the unrouted path.
        server.route("GET", "/assets/hero", r -> new PlatformServer.Raw(200, "application/octet-stream", "hero-data"));
        String base = "http://" + server.address();
        CachedWWW.Task hero = new CachedWWW().queryData(unity, "Loader", "OnLoaded", "hero", base + "/assets/hero", true);
        CachedWWW.Task missing = new CachedWWW().queryData(unity, "Loader", "OnLoaded", "none", base + "/assets/none", true);
        // Waits until neither task is busy, pumping the looper so their results are delivered.
        for (int i = 0; i < 500 && (hero.isBusy() || missing.isBusy()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Unity is told only the key; the data and status are read from the task.
        assertEquals(2, UnityPlayer.messages.size());
        // Both messages go to the same object and method given to queryData.
        for (String[] message : UnityPlayer.messages) {
            assertEquals("Loader", message[0]);
            assertEquals("OnLoaded", message[1]);
        }
        assertEquals(200, hero.getStatusCode());
        assertEquals("hero-data", new String(hero.getData(), "UTF-8"));
        // The 404 task keeps its status but holds no data.
        assertEquals(404, missing.getStatusCode());
        assertFalse(missing.hasData());
    }
}
