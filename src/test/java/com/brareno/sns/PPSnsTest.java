/*
 * Tests SNS sign-in and sign-out, which run through PPActivity screens, under Robolectric. setUp
 * writes the host app's SNS metadata, marks Play services as installed, adds one device account
 * per provider, then starts a PlatformServer and initializes PPSdk against it. In each flow the
 * caller starts a PPActivity for a result. The test builds that screen from the captured intent,
 * answers the account chooser it starts (for Naver, the chooser of OAuthLoginActivity), waits for
 * the screen to finish and passes its result code and intent back to the caller. Login buttons end
 * in a LoginResult on the welcome screen, while PPSns.loginSns and logoutSns report to a
 * PPCallback.
 */
package com.brareno.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.brareno.CoreTestSupport;
import com.brareno.PPActivity;
import com.brareno.PPConfig;
import com.brareno.PPSdk;
import com.brareno.R;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPInitException;
import com.brareno.member.fragment.login.PPWelcomeFragment;
import com.brareno.network.model.PPApiServer;
import com.brareno.sns.exception.PPSnsException;
import com.brareno.sns.model.SnsLoginInfo;
import com.brareno.sns.model.SnsProvider;
import com.brareno.stub.PlatformServer;
import com.nhn.android.naverlogin.OAuthLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * SNS sign-in from the login screen: each button runs its provider's fragment through the sign-in
 * stand-in and ends in a LoginResult from the platform server stand-in; a cancel reaches the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class PPSnsTest {

    private PlatformServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Resets SDK state before initializing, so configuration or sessions from other test
        // classes do not carry over.
        CoreTestSupport.resetSdk();
        app = RuntimeEnvironment.getApplication();
        // The host app's SNS settings (read by name) and the accounts on the device.
        Bundle meta = new Bundle();
        meta.putString("pp_google_app_id", "1234-sample.apps.googleusercontent.com");
        meta.putString("pp_naver_app_id", "naverClient");
        meta.putString("pp_naver_app_secret", "naverSecret");
        meta.putString("pp_naver_app_name", "Sample");
        meta.putString("pp_facebook_app_id", "fb4321");
        meta.putString("pp_kakao_app_id", "kakaoKey");
        // The metadata is set on the package's ApplicationInfo, where these keys are read; the
        // last test removes the Naver secret here to reach the failure path.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Listing this package makes Play services count as installed; the cancel test deletes it
        // to check the failure without Google sign-in.
        shadowOf(app.getPackageManager()).installPackage(gms);
        AccountManager accounts = AccountManager.get(app);
        // One account per provider's account type; pickAccount later returns one of these names,
        // and a name not listed here makes the sign-in fail.
        shadowOf(accounts).addAccount(new Account("sam@gmail.com", "com.google"));
        shadowOf(accounts).addAccount(new Account("sam@naver.com", "com.nhn.android.naver"));
        shadowOf(accounts).addAccount(new Account("sam@facebook.com", "com.facebook.auth.login"));
        shadowOf(accounts).addAccount(new Account("sam@kakao.com", "com.kakao.talk"));

        server = PlatformServer.start();
        // The LOCAL server setting with a dev address points every API call at the test server.
        PPConfig config = new PPConfig.Builder()
                .App().setAppId(1001).setAppKey("sns-key").setAppSecret("sns-secret").and()
                .Network().setApiServer(PPApiServer.LOCAL).setDevApiServerAddress(server.address()).and()
                .build();
        PPSdk.initialize(app, config);
        PPSdk.setConfig(config);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the main looper's queued tasks, then sleeps 10 ms so work on other threads can post
     * more; callers repeat this in bounded loops.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    /** The next activity started for a result (plain starts are listed too, with request code -1). */
    private static ShadowActivity.IntentForResult nextForResult(ShadowActivity shadow) {
        // Skips entries with a negative request code, which are plain startActivity calls, and
        // returns null once none are left.
        ShadowActivity.IntentForResult started;
        do {
            started = shadow.getNextStartedActivityForResult();
        } while (started != null && started.requestCode < 0);
        return started;
    }

    /** The SNS screen (a PPActivity) the caller started for result. */
    private static ShadowActivity.IntentForResult snsScreen(Activity caller) {
        ShadowActivity.IntentForResult started = nextForResult(shadowOf(caller));
        // Every SNS step must go through a PPActivity; any other component fails here.
        assertEquals(PPActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** The user picks an account in the account chooser the activity started (null = presses back). */
    private static void pickAccount(Activity activity, String name) {
        ShadowActivity.IntentForResult chooser = nextForResult(shadowOf(activity));
        assertNotNull("account chooser", chooser);
        if (name == null) {
            // RESULT_CANCELED with no data acts as the back press; otherwise RESULT_OK carries the
            // chosen name under KEY_ACCOUNT_NAME.
            shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        } else {
            shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                    new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name));
        }
    }

    /** Runs the SNS screen, lets the user pick, and hands its result back to the caller. */
    private void signIn(Activity caller, String provider, String account) throws Exception {
        ShadowActivity.IntentForResult started = snsScreen(caller);
        // The content extra names the fragment to show; lower-cased it must contain the provider,
        // for example "google".
        assertTrue(started.intent.getStringExtra("content").toLowerCase().contains(provider));
        // setup() takes the screen through create, start and resume, which starts its provider
        // flow.
        PPActivity sns = Robolectric.buildActivity(PPActivity.class, started.intent).setup().get();
        idle();
        if ("naver".equals(provider)) {
            // Naver runs its own login screen, which asks for the account, unless a token from an
            // earlier sign-in is still kept.
            Intent login;
            // Skips any other started activity until Naver's login screen shows up; if none
            // appears, a kept token is reused and no account is asked for.
            do {
                login = shadowOf(sns).getNextStartedActivity();
            } while (login != null && !OAuthLoginActivity.class.getName().equals(login.getComponent().getClassName()));
            if (login != null) {
                pickAccount(Robolectric.buildActivity(OAuthLoginActivity.class, login).setup().get(), account);
            }
        } else {
            pickAccount(sns, account);
        }
        // Up to 200 idle rounds, at least two seconds of sleep, for the screen to finish; the
        // bound stops a stuck flow from hanging the test.
        for (int i = 0; i < 200 && !sns.isFinishing(); i++) {
            idle();
        }
        assertTrue(provider + " screen finished", sns.isFinishing());
        // The screen's result code and data are passed to the caller by hand, as its
        // onActivityResult would receive them.
        shadowOf(caller).receiveResult(started.intent, shadowOf(sns).getResultCode(), shadowOf(sns).getResultIntent());
    }

    @Test
    public void eachLoginButtonEndsInLoginResult() throws Exception {
        // The three arrays run in parallel by index b: a button, its provider name and the account
        // to pick.
        int[] buttons = {R.id.pp_btn_google, R.id.pp_btn_naver, R.id.pp_btn_facebook};
        String[] providers = {"google", "naver", "facebook"};
        String[] names = {"sam@gmail.com", "sam@naver.com", "sam@facebook.com"};
        for (int b = 0; b < buttons.length; b++) {
            for (int round = 0; round < 2; round++) {
                // First round registers the SNS account, the second logs in to the same member.
                Intent intent = new Intent(app, PPActivity.class).putExtra("content", PPWelcomeFragment.class.getName());
                PPActivity welcome = Robolectric.buildActivity(PPActivity.class, intent).setup().get();
                welcome.findViewById(buttons[b]).performClick();
                signIn(welcome, providers[b], names[b]);
                // The caller gets up to 300 idle rounds, more than the SNS screen, since it
                // finishes only after the server answers the login.
                for (int i = 0; i < 300 && !welcome.isFinishing(); i++) {
                    idle();
                }
                assertTrue(providers[b] + " login finished", welcome.isFinishing());
                assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
                // The LoginResult comes back as a Serializable under the "value" extra.
                LoginResult result = (LoginResult) shadowOf(welcome).getResultIntent().getSerializableExtra("value");
                assertNotNull(result.getAccessToken());
                // The member's registration path, lower-cased, must match the provider used.
                assertEquals(providers[b], result.getMember().getRegPath().toLowerCase());
            }
        }
    }

    @Test
    public void cancelledSignInReachesTheCaller() throws Exception {
        Intent intent = new Intent(app, PPActivity.class).putExtra("content", PPWelcomeFragment.class.getName());
        PPActivity caller = Robolectric.buildActivity(PPActivity.class, intent).setup().get();
        // A one-element array lets the anonymous callbacks store whatever arrived: a string, an
        // SnsLoginInfo or an exception.
        final Object[] outcome = new Object[1];
        // One callback is reused for every loginSns call below and keeps either the info or the
        // exception.
        PPCallback<SnsLoginInfo> callback = new PPCallback<SnsLoginInfo>() {
            @Override
            public void onSuccess(SnsLoginInfo info) {
                outcome[0] = info;
            }

            @Override
            public void onFail(PPException e) {
                outcome[0] = e;
            }
        };

        // Signing out ends the Naver session, so Naver asks for the account again.
        PPSns.logoutSns(caller, new PPCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                outcome[0] = "signed out";
            }
        });
        // Sign-out also runs through a PPActivity but shows no chooser, so one idle is enough
        // before its result is passed back.
        ShadowActivity.IntentForResult logout = snsScreen(caller);
        PPActivity logoutScreen = Robolectric.buildActivity(PPActivity.class, logout.intent).setup().get();
        idle();
        shadowOf(caller).receiveResult(logout.intent, shadowOf(logoutScreen).getResultCode(), shadowOf(logoutScreen).getResultIntent());
        idle();
        assertEquals("signed out", outcome[0]);

        // A null account presses back in each provider's chooser, including Kakao's, and every one
        // must end in PPCancelException.
        for (String provider : new String[]{"google", "naver", "facebook", "kakao"}) {
            // Cleared before each round so a result from the previous provider cannot pass the
            // check.
            outcome[0] = null;
            PPSns.loginSns(caller, provider, callback);
            signIn(caller, provider, null);
            idle();
            assertTrue(provider + " cancel", outcome[0] instanceof PPCancelException);
        }

        // Kakao has no login button; through PPSns it signs in like the others.
        PPSns.loginSns(caller, "kakao", callback);
        signIn(caller, "kakao", "sam@kakao.com");
        idle();
        SnsLoginInfo info = (SnsLoginInfo) outcome[0];
        assertEquals(SnsProvider.KAKAO, info.getProvider());
        assertNotNull(info.getProviderId());
        assertNotNull(info.getAccessToken());

        // An account that is not on the device fails instead.
        PPSns.loginSns(caller, "google", callback);
        signIn(caller, "google", "stranger@gmail.com");
        idle();
        // Any PPException passes except a cancel, so picking an account that is not on the device
        // counts as a failure, not a back press.
        assertTrue(outcome[0] instanceof PPException);
        assertFalse(outcome[0] instanceof PPCancelException);

        // Without Play services there is no Google sign-in: the caller gets a failure.
        shadowOf(app.getPackageManager()).deletePackage("com.google.android.gms");
        outcome[0] = null;
        PPSns.loginSns(caller, "google", callback);
        ShadowActivity.IntentForResult started = snsScreen(caller);
        PPActivity google = Robolectric.buildActivity(PPActivity.class, started.intent).setup().get();
        idle();
        // With the package gone, the Google screen finishes on its own without starting a chooser,
        // so its result is passed back directly.
        assertTrue(google.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(google).getResultCode(), shadowOf(google).getResultIntent());
        idle();
        assertTrue(outcome[0] instanceof PPSnsException);

        // Naver sign-out without the app secret set reports it instead.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("pp_naver_app_secret");
        outcome[0] = null;
        // This callback overrides only onFail, so a success would leave outcome null and fail the
        // check below.
        PPSns.logoutSns(caller, new PPCallback<Void>() {
            @Override
            public void onFail(PPException e) {
                outcome[0] = e;
            }
        });
        logout = snsScreen(caller);
        logoutScreen = Robolectric.buildActivity(PPActivity.class, logout.intent).setup().get();
        idle();
        shadowOf(caller).receiveResult(logout.intent, shadowOf(logoutScreen).getResultCode(), shadowOf(logoutScreen).getResultIntent());
        idle();
        // A missing Naver secret is reported as an initialization error.
        assertTrue(outcome[0] instanceof PPInitException);
    }
}
