package com.brareno;

import static com.brareno.CoreTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.brareno.app.PPAppConfig;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.PPBase;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.network.PPNetworkConfig;
import com.brareno.network.model.PPApiServer;
import com.brareno.stub.PlatformServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Set-up of the eula, banner, customer-center and push tests: the stand-in, login, SDK screens. */
public final class CommerceTestSupport {

    public static final long APP_ID = 7;

    private CommerceTestSupport() {
    }

    /** Starts the stand-in and points the SDK (API and web host) at it. */
    public static PlatformServer start() {
        PlatformServer server = PlatformServer.start();
        PPBase.Factory.getInstance().initialize(RuntimeEnvironment.getApplication());
        new PPAppConfig.Builder().setAppId(APP_ID).setAppKey("key").setAppSecret("secret").build().apply();
        new PPNetworkConfig.Builder().setApiServer(PPApiServer.LOCAL).setDevApiServerAddress(server.address())
                .setDevWebServerWebAddress(server.address()).build().apply();
        return server;
    }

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

        /** Hands the finished screen's result to the callback, as the game's activity does. */
        public void returnResult() {
            ShadowActivity shadow = shadowOf(activity);
            PPCallbackManager.onActivityResult(started.requestCode, shadow.getResultCode(), shadow.getResultIntent());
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
