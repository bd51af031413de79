package com.brareno;

import static org.junit.Assert.fail;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.network.model.PPApiServer;
import com.brareno.stub.PlatformServer;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Shared set-up of the core tests: the config a game passes, and waiting for async results. */
public final class CoreTestSupport {

    public static final long APP_ID = 7001;
    public static final String APP_KEY = "sudda-key";
    public static final String APP_SECRET = "sudda-secret";

    private CoreTestSupport() {
    }

    /** App credentials + the LOCAL server at the stand-in's address; crack check off as on a QA build. */
    public static PPConfig.Builder config(PlatformServer server, long appId, String appKey, String appSecret) {
        return new PPConfig.Builder()
                .App().setAppId(appId).setAppKey(appKey).setAppSecret(appSecret).and()
                .Network().setApiServer(PPApiServer.LOCAL).setDevApiServerAddress(server.address())
                .setDevWebServerWebAddress(server.address()).and();
    }

    /**
     * A fresh install and start of the game: PPSdk not initialized, no login session or other state
     * in the SDK's singletons, nothing in the SDK's cache, no install report under way (Robolectric
     * keeps static state and preferences between tests). Every platform test's set-up calls this.
     */
    public static void resetSdk() throws Exception {
        setStatic(PPSdk.class, "initialized", false);
        // The singletons (all but PPBase, which others keep in static finals) start over.
        for (String api : new String[]{"auth.PPAuth", "device.PPDevice", "eula.PPEula", "banner.PPBanner",
                "badge.PPBadge", "customercenter.PPCustomerCenter", "push.PPPush", "push.PPPushRemote",
                "push.PPPushLocal", "purchase.PPPurchase", "analytics.PPTracking", "member.PPMember", "external.PPExternal"}) {
            setStatic(Class.forName("com.brareno." + api + "$Factory"), "instance", null);
        }
        setStatic(com.brareno.referrer.PPReferrer.class, "registering", false);
        setStatic(com.brareno.referrer.PPReferrer.class, "pendingResult", null);
        setStatic(com.brareno.referrer.PPReferrer.class, "newbieListener", null);
        com.brareno.base.PPBase.Factory.getInstance().initialize(org.robolectric.RuntimeEnvironment.getApplication());
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("brareno_cache", 0).edit().clear().commit();
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the SDK as a game does, for the app that the stand-in knows. */
    public static void initSdk(PlatformServer server) throws Exception {
        com.brareno.stub.CoreRoutes.addApp(server, APP_ID, APP_KEY, APP_SECRET, "Sudda");
        PPSdk.initialize(org.robolectric.RuntimeEnvironment.getApplication(), config(server, APP_ID, APP_KEY, APP_SECRET).build(), null);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    /** Keeps what a callback got. */
    public static class Result<T> extends PPCallback<T> {
        public volatile boolean done;
        public T value;
        public PPException error;

        @Override
        public void onSuccess(T value) {
            this.value = value;
            done = true;
        }

        @Override
        public void onFail(PPException e) {
            this.error = e;
            done = true;
        }
    }
}
