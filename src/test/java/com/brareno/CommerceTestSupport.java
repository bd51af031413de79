package com.brareno;

import static com.brareno.CoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.stub.CoreRoutes;
import com.brareno.stub.MemberRoutes;
import com.brareno.stub.PlatformServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import sample.SampleHostActivity;

/**
 * Set-up of the eula, banner and customer-center tests: the stand-in, the sample game's activity as
 * the host, login, and the SDK screens the host starts.
 */
public final class CommerceTestSupport {

    public static final long APP_ID = SampleHostActivity.APP_ID;

    private CommerceTestSupport() {
    }

    /** Starts the stand-in, which knows the sample game's app; the game has not started the SDK yet. */
    public static PlatformServer start() throws Exception {
        PlatformServer server = PlatformServer.start();
        CoreRoutes.addApp(server, APP_ID, SampleHostActivity.APP_KEY, SampleHostActivity.APP_SECRET, "Sample game");
        CoreTestSupport.resetSdk();
        return server;
    }

    /** The sample game's activity, started against the stand-in (it initializes the SDK). */
    public static SampleHostActivity host(PlatformServer server) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SampleHostActivity.class)
                .putExtra("server_address", server.address());
        SampleHostActivity host = Robolectric.buildActivity(SampleHostActivity.class, intent).setup().get();
        assertEquals("initialize: success", host.outcome);
        return host;
    }

    /** Logs the member with this email in on the stand-in (adding it when new) under this token; returns its id. */
    @SuppressWarnings("unchecked")
    public static long login(PlatformServer server, String accessToken, String email) {
        MemberRoutes.Account account = MemberRoutes.byEmail(server, email);
        if (account == null) {
            account = MemberRoutes.addAccount(server, email, "pw", email);
        }
        ((Map<String, Long>) server.state.get(MemberRoutes.TOKENS)).put(accessToken, account.id);
        login(accessToken, account.id, email);
        return account.id;
    }

    /** The SDK's side of a login alone: the stand-in knows the token only if it issued it. */
    public static void login(String accessToken, long memberId, String email) {
        LoginResult login = PPGsonManager.getInstance().fromJson("{\"access_token\":\"" + accessToken
                + "\",\"member\":{\"member_id\":" + memberId + ",\"email\":\"" + email + "\"}}", LoginResult.class);
        ((PPAuthImpl) PPAuth.Factory.getInstance()).setLoginResult(login);
    }

    public static void logout() {
        ((PPAuthImpl) PPAuth.Factory.getInstance()).setLoginResult(null);
    }

    /** An SDK screen the host started for a result, running in a PPActivity. */
    public static final class Screen {
        public final Activity host;
        public final ShadowActivity.IntentForResult started;
        public final PPActivity activity;

        Screen(Activity host, ShadowActivity.IntentForResult started, PPActivity activity) {
            this.host = host;
            this.started = started;
            this.activity = activity;
        }

        @SuppressWarnings("unchecked")
        public <F extends Fragment> F fragment() {
            return (F) activity.getSupportFragmentManager().findFragmentById(R.id.pp_activity_content);
        }

        public WebView webView() {
            return (WebView) activity.findViewById(R.id.pp_webview);
        }

        /** Delivers the finished screen's result to the game's activity. */
        public void returnResult() {
            ShadowActivity shadow = shadowOf(activity);
            shadowOf(host).callOnActivityResult(started.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        }
    }

    /** Waits for the host to start an SDK screen and runs it. */
    public static Screen open(final Activity host) throws Exception {
        final ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        // Activities started without a result (request code -1, e.g. outside links) are passed over.
        await(() -> {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(host).getNextStartedActivityForResult()) != null) {
                if (next.requestCode >= 0) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        ShadowActivity.IntentForResult started = found[0];
        PPActivity activity = Robolectric.buildActivity(PPActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return new Screen(host, started, activity);
    }
}
