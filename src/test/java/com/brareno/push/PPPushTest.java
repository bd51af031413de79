/*
 * Drives the SDK's push handling under Robolectric against a PlatformServer started for each test.
 * The tests do one of three things: hand a Firebase messaging intent to PPPushService, fire a
 * scheduled local-push alarm, or call the remote-push API. They then check the shadow
 * NotificationManager, the badge count, the started activities, or the server's recorded routes
 * and state. Notifications are found by the tag "<package>:<type>" with id 0, so a message's type
 * decides which slot it fills. setUp must create the server before the host activity. tearDown
 * clears the static listeners, logs out and stops the server so nothing carries into the next
 * test.
 */
package com.brareno.push;

import static com.brareno.CoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.CommerceTestSupport;
import com.brareno.CoreTestSupport;
import com.brareno.PPLoginCallback;
import com.brareno.PPSdk;
import com.brareno.R;
import com.brareno.analytics.PPAnalyticsConfig;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.push.api.model.PushTopic;
import com.brareno.stub.CoreRoutes;
import com.brareno.stub.PlatformServer;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.Map;

/** Remote and local pushes shown as notifications, their clicks, the badge and token registration. */
@RunWith(RobolectricTestRunner.class)
public class PPPushTest {

    /**
     * Recreated per test; its address goes into message urls, and its recorded routes and state
     * are what several assertions read.
     */
    private PlatformServer server;
    private Application app;
    /**
     * Robolectric shadows this manager, so posted notifications can be read back by tag and id.
     */
    private NotificationManager notifications;
    /**
     * Bound to the server by CommerceTestSupport and used as the Activity passed to
     * PPLoginCallback.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = CommerceTestSupport.start();
        host = CommerceTestSupport.host(server);
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        // Both listeners live statically on PPSdk, so a Result from one test would otherwise keep
        // receiving events in the next.
        PPSdk.setOnPushReceivedListener(null);
        PPSdk.setOnPushClickedListener(null);
        CommerceTestSupport.logout();
        server.stop();
    }

    /**
     * Polls until a notification exists under the tag made of the package name, a colon and the
     * type, with id 0, then reads it again; for type "event" in package p the tag is "p:event".
     */
    private Notification awaitNotification(final String type) throws Exception {
        await(() -> shadowOf(notifications).getNotification(app.getPackageName() + ":" + type, 0) != null);
        return shadowOf(notifications).getNotification(app.getPackageName() + ":" + type, 0);
    }

    @Test
    public void remoteMessageIsShownCountedOnTheBadgeAndItsClickReachesTheListener() throws Exception {
        // Each Result serves as the listener and records done, value and error for the checks
        // below.
        final CoreTestSupport.Result<String> received = new CoreTestSupport.Result<>();
        final CoreTestSupport.Result<Void> clicked = new CoreTestSupport.Result<>();
        PPSdk.setOnPushReceivedListener(received);
        PPSdk.setOnPushClickedListener(clicked);
        // The badge starts at 2 so the first message's incr flag can be seen adding to it rather
        // than replacing it.
        PPSdk.Badge().setBadgeCount(app, 2, 0);

        // The payload travels as JSON in the "message" extra; the HTML in content is expected to
        // be stripped, so "<b>100</b> gems" shows as "100 gems".
        Intent delivery = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("from", "sender-1")
                .putExtra("message", "{\"id\":42,\"type\":\"event\",\"title\":\"Gift\",\"content\":\"<b>100</b> gems\","
                        + "\"badge\":1,\"incr\":true}");
        // The service is created directly and given the delivery intent with start id 1; the
        // second delivery uses start id 2.
        Robolectric.buildService(PPPushService.class, delivery).create().startCommand(0, 1);

        Notification notification = awaitNotification("event");
        assertEquals("Gift", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("100 gems", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // incr true with badge 1 adds to the current 2, giving 3.
        assertEquals(3, PPSdk.Badge().getBadgeCount());
        JSONObject info = new JSONObject(received.value);
        assertEquals(42, info.getLong("id"));
        // The received listener reports the source as "remote", not the intent's "from" extra.
        assertEquals("remote", info.getString("from"));

        // A message of the same type replaces the earlier one; without incr the badge takes its value.
        Robolectric.buildService(PPPushService.class, new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("message", "{\"id\":43,\"type\":\"event\",\"title\":\"Gift 2\",\"badge\":7,"
                        + "\"url\":\"http://" + server.address() + "/event\"}")).create().startCommand(0, 2);
        // Polls the same tag slot until it holds the second message's title, since the slot still
        // has the first one until then.
        await(() -> {
            Notification latest = shadowOf(notifications).getNotification(app.getPackageName() + ":event", 0);
            return latest != null && "Gift 2".equals(latest.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        });
        // Only one notification exists in total, because the second message of type "event"
        // replaced the first instead of adding a new one.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(7, PPSdk.Badge().getBadgeCount());

        // Tapping goes to PPReceiver, which tells the clicked listener.
        notification = shadowOf(notifications).getNotification(app.getPackageName() + ":event", 0);
        // Sending the content PendingIntent stands for the user's tap.
        notification.contentIntent.send();
        await(() -> clicked.done);
        assertNull(clicked.error);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The url from message 43 is opened as an ACTION_VIEW intent, so the last shown message is
        // the one whose tap counts.
        assertEquals("http://" + server.address() + "/event", opened.getDataString());

        // Member analytics go up with each login unless turned off; the first after the tap carries its id once.
        List<Map<String, String>> uploads = CoreRoutes.list(server, CoreRoutes.MEMBER_ANALYTICS);
        CommerceTestSupport.login(server, "token-P", "p@example.com");
        LoginResult login = ((PPAuthImpl) PPAuth.Factory.getInstance()).getLoginResult();
        // With analytics off, this first onSuccess must upload nothing; only the call after
        // turning them back on counts, so exactly one upload is expected.
        new PPAnalyticsConfig.Builder().setUseAnalytics(false).build().apply();
        new PPLoginCallback(host, null).onSuccess(login);
        new PPAnalyticsConfig.Builder().setUseAnalytics(true).build().apply();
        new PPLoginCallback(host, null).onSuccess(login);
        await(() -> uploads.size() == 1);
        // Waits a further 500 ms so that any second, late upload would show up before the size is
        // checked.
        long settled = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > settled);
        assertEquals(1, uploads.size());
        // The push id is that of the tapped message, 43, not the first message's 42.
        assertEquals("43", uploads.get(0).get("push_id"));
        new PPLoginCallback(host, null).onSuccess(login);
        await(() -> uploads.size() == 2);
        // The next login's upload has no push_id, so the tapped id is sent only once.
        assertNull(uploads.get(1).get("push_id"));
        // option4 carries the device model.
        assertEquals(Build.MODEL, uploads.get(1).get("option4"));
    }

    @Test
    public void localPushFiresThroughTheReceiverUnlessCancelled() throws Exception {
        // Gives access to every alarm the SDK has scheduled, with its trigger time and
        // PendingIntent.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        long at = System.currentTimeMillis() + 60000;
        // Two pushes with ids 5 and 6 share one trigger time; cancelling id 6 must remove its
        // alarm so only id 5's is left.
        PPSdk.PushLocal().addLocalPush(app, 5, at, "{\"type\":\"daily\",\"title\":\"Daily\",\"content\":\"Come back\"}");
        PPSdk.PushLocal().addLocalPush(app, 6, at, "{\"type\":\"other\",\"content\":\"Cancelled\"}");
        PPSdk.PushLocal().cancelLocalPush(app, 6);

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(at, scheduled.get(0).getTriggerAtMs());

        // Sending the alarm's PendingIntent delivers the push as if the trigger time had come.
        scheduled.get(0).operation.send();
        Notification notification = awaitNotification("daily");
        assertEquals("Daily", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The push's default priority gives the channel the default importance (sound).
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, notifications.getNotificationChannel("nps_notify").getImportance());
    }

    @Test
    public void customViewMessageShowsItsPictureInTheExpandedView() throws Exception {
        String picture = "drawable://" + R.drawable.gcm_notification_large_icon;
        Robolectric.buildService(PPPushService.class, new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("message", "{\"type\":\"big\",\"title\":\"Big\",\"content\":\"Picture\",\"custom_view\":true,"
                        + "\"bg_color\":\"#336699\",\"bg_image_url\":\"" + picture + "\"}")).create().startCommand(0, 1);

        Notification notification = awaitNotification("big");
        // custom_view true makes the expanded view use the pp_notification layout.
        assertEquals(R.layout.pp_notification, notification.bigContentView.getLayoutId());
        // Inflating the RemoteViews into a throwaway FrameLayout parent gives real views whose
        // text, visibility and drawable can be checked.
        View expanded = notification.bigContentView.apply(app, new FrameLayout(app));
        assertEquals("Big", ((TextView) expanded.findViewById(R.id.pp_tv_title)).getText().toString());
        assertEquals(View.VISIBLE, expanded.findViewById(R.id.pp_iv_picture).getVisibility());
        assertNotNull(((ImageView) expanded.findViewById(R.id.pp_iv_picture)).getDrawable());
    }

    @Test
    public void tokenAllowAndTopicsReachThePlatformServer() throws Exception {
        // The returned member id keys the server's state entries, such as "push.token.<id>" and
        // "push.allow.<id>".
        long member = CommerceTestSupport.login(server, "token-P", "p@example.com");

        CoreTestSupport.Result<String> token = new CoreTestSupport.Result<>();
        PPSdk.PushRemote().getPushToken(app, token);
        await(() -> token.done);
        assertNull(token.error);
        // The token handed back equals Firebase's instance token, and the server stored that same
        // value for this member.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token.value);
        assertEquals(token.value, server.state.get("push.token." + member));

        // No callback here; reading the subscribed list afterward is expected to show exactly this
        // one topic.
        PPSdk.PushRemote().subscribeToTopic("event");
        CoreTestSupport.Result<List<PushTopic>> topics = new CoreTestSupport.Result<>();
        PPSdk.PushRemote().getSubscribedToTopicPush(topics);
        await(() -> topics.done);
        assertEquals(1, topics.value.size());
        assertEquals("event", topics.value.get(0).getCategoryId());

        // Push is allowed by default for a freshly logged-in member.
        assertTrue(PPSdk.PushRemote().isPushAllow());
        PPSdk.PushRemote().updatePushAllow(false);
        // updatePushAllow takes no callback, so the test polls the local flag until it turns
        // false.
        await(() -> !PPSdk.PushRemote().isPushAllow());
        assertEquals(Boolean.FALSE, server.state.get("push.allow." + member));

        // A token the server never issued is refused
        CommerceTestSupport.login("token-X", member, "p@example.com");
        CoreTestSupport.Result<List<PushTopic>> refused = new CoreTestSupport.Result<>();
        PPSdk.PushRemote().getSubscribedToTopicPush(refused);
        await(() -> refused.done);
        // The failure must be a PPApiException whose result code is the access-token error code.
        assertEquals(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code, ((PPApiException) refused.error).getResultCode());
    }
}
