/*
 * Runs the SDK's member and auth flows end to end. A SampleHostActivity calls PPSdk.Member(),
 * Auth() and External(), and the SDK starts PPActivity screens and dialogs. Its network calls go
 * to a PlatformServer whose account records, read through MemberRoutes, are checked after each
 * step. setUp registers the sample app and one account, resets the SDK and stores the terms
 * consent. The static helpers drive the UI by pumping the main looper while other threads work.
 * openScreen and closeScreen build a started screen and deliver its result by request code, and
 * Result records each callback. A test opens a screen, acts on it and closes it before awaiting
 * the callback, because the callback completes only after the caller gets the result.
 */
package com.brareno.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brareno.CoreTestSupport;
import com.brareno.PPActivity;
import com.brareno.PPLoginCallback;
import com.brareno.PPSdk;
import com.brareno.R;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.dialog.PPConfirmDialog;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.eula.PPEula;
import com.brareno.member.api.PPLoginApi;
import com.brareno.member.fragment.login.PPLoginCaptchaFragment;
import com.brareno.member.fragment.login.PPWelcomeFragment;
import com.brareno.member.model.PPAccount;
import com.brareno.member.widget.PPEditDropItem;
import com.brareno.member.widget.PPEditItem;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.stub.CoreRoutes;
import com.brareno.stub.MemberRoutes;
import com.brareno.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import com.brareno.auth.fragment.PPPersonCertFragment;
import com.brareno.base.exception.PPInitException;
import com.brareno.base.fragment.PPWebFragment;
import com.brareno.member.api.model.ProfileAll;
import com.brareno.member.dialog.PPProfileAreaDialog;
import com.brareno.member.dialog.PPProfileGenderDialog;
import com.brareno.member.dialog.PPProfileImageDialog;
import com.brareno.member.dialog.PPProfileNicknameDialog;
import com.brareno.member.dialog.PPProfilePhoneDialog;
import com.brareno.member.fragment.PPPasswordResetFragment;
import com.brareno.member.fragment.transform.PPExceedTransformFragment;
import com.brareno.member.fragment.transform.PPMergeTransformFragment;
import com.brareno.member.helper.PPCiHelper;
import com.brareno.network.api.model.YN;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.function.BooleanSupplier;

import sample.SampleHostActivity;

/**
 * Member jobs from PPSdk.Member()/Auth() in the sample host, through the SDK's screens and network
 * code, against the platform server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PPMemberTest {

    /**
     * The one account created in setUp; tests log in with it and check its server record through
     * MemberRoutes.byEmail(server, EMAIL).
     */
    static final String EMAIL = "sam@example.com";
    static final String PASSWORD = "secret123";

    PlatformServer server;
    SampleHostActivity host;

    /** Records the outcome of a callback. */
    static class Result<T> extends PPCallback<T> {
        /**
         * volatile, because the callback may be delivered on another thread while the test thread
         * polls this flag in waitUntil.
         */
        volatile boolean done;
        T value;
        /**
         * Each callback sets value or error, never both; a success with a null value still sets
         * done.
         */
        PPException error;

        @Override
        public void onSuccess(T value) {
            this.value = value;
            // done is written after value, so a poller that sees done through the volatile read
            // also sees value.
            done = true;
        }

        @Override
        public void onFail(PPException e) {
            error = e;
            done = true;
        }

        /**
         * Pumps the main looper until a callback arrives or 15 seconds pass, then returns itself
         * so that .value or .error can follow.
         */
        Result<T> await() {
            waitUntil(() -> done);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        CoreRoutes.addApp(server, SampleHostActivity.APP_ID, SampleHostActivity.APP_KEY, SampleHostActivity.APP_SECRET, "Sample game");
        MemberRoutes.addAccount(server, EMAIL, PASSWORD, "Sam");
        CoreTestSupport.resetSdk();
        host = Robolectric.buildActivity(SampleHostActivity.class, new Intent(RuntimeEnvironment.getApplication(), SampleHostActivity.class)
                .putExtra("server_address", server.address())).setup().get();
        // The user agreed to the terms on an earlier run of this SDK version.
        PPDataCacheManager.putString("pp_eula_version", PPBase.Factory.getInstance().getSdkVersion());
        PPEula eula = PPSdk.Eula();
        eula.setMobileServicePolicy(true);
        eula.setPrivacyPolicy(true);
        eula.setPublisherPolicy(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void idle() {
        // Runs queued main-looper work first; the short sleep then lets work on other threads
        // progress before the next poll.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(5);
        } catch (InterruptedException ignored) {
        }
    }

    static void waitUntil(BooleanSupplier condition) {
        // Uses a deadline rather than a count, so polling stops as soon as the condition holds;
        // the final assert turns a timeout into a failure instead of a silent pass.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The SDK screen the caller started for result, running. */
    static PPActivity openScreen(Activity caller, ShadowActivity.IntentForResult[] started) {
        // The screen may be started only after a reply arrives, so this waits before taking it;
        // taking it also removes it from the queue, so the next call gets the next screen.
        waitUntil(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull("no screen started", next);
        assertEquals(PPActivity.class.getName(), next.intent.getComponent().getClassName());
        // Handed out through the array because the method already returns the activity; callers
        // need the request code later for closeScreen.
        started[0] = next;
        // Robolectric does not launch started activities, so the screen is built from the recorded
        // intent and taken through setup to the resumed state.
        PPActivity screen = Robolectric.buildActivity(PPActivity.class, next.intent).setup().get();
        idle();
        return screen;
    }

    /** Waits for the screen to close and hands its result to the caller. */
    static void closeScreen(Activity caller, ShadowActivity.IntentForResult started, PPActivity screen) {
        waitUntil(screen::isFinishing);
        // By request code: SDK screens' intents differ only in extras, which intent matching ignores.
        shadowOf(caller).callOnActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** The message of the confirm dialog on screen (pressing its positive button when asked). */
    static String dialogMessage(boolean confirm) {
        // Only a PPConfirmDialog that is still showing counts, so a dismissed dialog from an
        // earlier step is not returned again.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PPConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        PPConfirmDialog dialog = (PPConfirmDialog) ShadowDialog.getLatestDialog();
        if (confirm) {
            dialog.btnPositive.performClick();
            idle();
        }
        return dialog.mMessage;
    }

    static void type(Activity screen, int id, String text) {
        View view = screen.findViewById(id);
        // PPEditDropItem is written through its autocomplete view; any other view is cast to
        // PPEditItem, so a view of a third type fails with ClassCastException.
        if (view instanceof PPEditDropItem) {
            ((PPEditDropItem) view).getAutoCompleteTextView().setText(text);
        } else {
            ((PPEditItem) view).getEdit().setText(text);
        }
    }

    static void click(Activity screen, int id) {
        // Idles after the click so that the main-thread work the click started has run before the
        // next step.
        screen.findViewById(id).performClick();
        idle();
    }

    /** A GET to the stand-in, as a page or image the screen shows would be loaded. */
    String get(String path) {
        try {
            // Goes straight to the server, past the SDK, and an IOException becomes an
            // AssertionError so that callers need no throws clause.
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://" + server.address() + path).openConnection();
            try (java.io.InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), "UTF-8");
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the login API and the login callback, as the login screens do. */
    static LoginResult loginAs(Activity activity, String email, String password) {
        Result<LoginResult> result = new Result<>();
        PPLoginApi.requestLogin(activity, email, password, new PPLoginCallback(activity, result));
        // Returns null rather than throwing when the login fails, since only error is set then.
        return result.await().value;
    }

    @Test
    public void loginAutoLoginLogoutAndSession() {
        PPAuth auth = PPSdk.Auth();
        Result<LoginResult> login = new Result<>();
        PPSdk.Member().login(host, login);

        // A new device: the welcome screen, then the P+ login form.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // A fresh SDK on a new device starts with the welcome screen, so the first screen must
        // carry PPWelcomeFragment.
        PPActivity screen = openScreen(host, started);
        assertEquals(PPWelcomeFragment.class.getName(), started[0].intent.getStringExtra("content"));
        // The P+ button swaps in the email form inside the same screen, and no new activity is
        // started.
        click(screen, R.id.pp_btn_pmang);
        type(screen, R.id.pp_edit_id, EMAIL);
        type(screen, R.id.pp_edit_pass, PASSWORD);
        click(screen, R.id.pp_btn_login);
        // The login button finishes the screen, and closeScreen waits for that before passing its
        // result back, which is what lets the login callback complete.
        closeScreen(host, started[0], screen);

        LoginResult result = login.await().value;
        assertNotNull(result);
        assertTrue(auth.isLogin());
        assertEquals(EMAIL, auth.getLoginMember().getEmail());
        assertEquals(result.getAccessToken(), auth.getAccessToken());
        // The server maps the SDK's token to the same account, so the session is known on both
        // sides.
        assertEquals(EMAIL, MemberRoutes.account(server, auth.getAccessToken()).email);

        // The device is now used: auto login renews the session without a screen.
        Result<LoginResult> auto = new Result<>();
        PPSdk.Member().autoLogin(host, auto);
        // Auto login issues a new token, and the SDK replaces its stored token with that one.
        assertNotEquals(result.getAccessToken(), auto.await().value.getAccessToken());
        assertEquals(auto.value.getAccessToken(), auth.getAccessToken());

        Result<Boolean> logout = new Result<>();
        // Besides calling back, logout returns a non-null handle; personCertAndValidAccount calls
        // get() on it.
        assertNotNull(PPSdk.Member().logout(host, logout));
        assertEquals(Boolean.TRUE, logout.await().value);
        assertFalse(auth.isLogin());
        assertNull(auth.getAccessToken());
        // After the logout, the server no longer knows the token issued by auto login.
        assertNull(MemberRoutes.account(server, auto.value.getAccessToken()));

        // After a logout, auto login is refused and login shows the screens again.
        Result<LoginResult> refused = new Result<>();
        PPSdk.Member().autoLogin(host, refused);
        // The refusal arrives as a PPApiException carrying the code of
        // ErrorCode.API_ERR_AUTH_MEMBER.
        assertEquals(ErrorCode.API_ERR_AUTH_MEMBER.code, ((PPApiException) refused.await().error).getResultCode());
        PPSdk.Member().login(host, new Result<LoginResult>());
        // The started array is reused here, and openScreen overwrites its single slot.
        openScreen(host, started);
        assertEquals(PPWelcomeFragment.class.getName(), started[0].intent.getStringExtra("content"));
    }

    @Test
    public void loginFormMessagesAndCaptchaLogin() {
        Result<LoginResult> login = new Result<>();
        PPSdk.Member().login(host, login);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        PPActivity screen = openScreen(host, started);
        click(screen, R.id.pp_btn_pmang);

        // An empty email is refused on the form.
        type(screen, R.id.pp_edit_pass, PASSWORD);
        click(screen, R.id.pp_btn_login);
        // dialogMessage(true) presses the positive button so that the next click reaches the form
        // again.
        assertEquals(screen.getString(R.string.pp_login_blank_email), dialogMessage(true));

        // A wrong password shows the server's message; too many of them lead to the captcha login.
        type(screen, R.id.pp_edit_id, EMAIL);
        type(screen, R.id.pp_edit_pass, "wrong-pass1");
        // The loop starts at 1, so it makes MAX_WRONG_PASSWORD - 1 failed attempts, each answered
        // with the server's message; for a limit of 5 that is four dialogs. The click after the
        // loop is the one that reaches the limit.
        for (int i = 1; i < MemberRoutes.MAX_WRONG_PASSWORD; i++) {
            click(screen, R.id.pp_btn_login);
            assertEquals("이메일 또는 비밀번호가 올바르지 않습니다.", dialogMessage(true));
        }
        click(screen, R.id.pp_btn_login);
        // The captcha form replaces the login fragment inside the same activity, so the test waits
        // on the content container rather than on a new screen.
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentById(R.id.pp_activity_content) instanceof PPLoginCaptchaFragment);
        idle();
        // The email typed on the first form is carried over into the captcha form.
        assertEquals(EMAIL, ((PPEditDropItem) screen.findViewById(R.id.pp_edit_id)).getEditValue());

        // Once the screen has loaded its captcha image (the image loader fetches it twice), the
        // captcha the server showed, with the right password, logs in.
        waitUntil(() -> server.log.stream().filter(l -> l.startsWith("GET /accounts/captcha")).count() >= 2);
        get("/accounts/captcha?email=" + EMAIL);
        type(screen, R.id.pp_edit_pass, PASSWORD);
        // The expected captcha comes from the server's record for this email, not from the image.
        type(screen, R.id.pp_edit_captcha, MemberRoutes.byEmail(server, EMAIL).captcha);
        click(screen, R.id.pp_btn_login);
        closeScreen(host, started[0], screen);
        assertEquals(EMAIL, login.await().value.getMember().getEmail());
        assertTrue(PPSdk.Auth().isLogin());
    }

    @Test
    public void signupChecksTheFormAndLogsIn() {
        Result<LoginResult> login = new Result<>();
        PPSdk.Member().login(host, login);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        PPActivity screen = openScreen(host, started);
        click(screen, R.id.pp_btn_pmang);
        // The signup link opens the signup form in the same screen; its warning views are looked
        // up once and checked as the typing goes on.
        click(screen, R.id.pp_tv_signup);
        View emailWarn = screen.findViewById(R.id.pp_ll_signup_email_warn);
        TextView emailWarnText = (TextView) screen.findViewById(R.id.pp_tv_email_warn);

        type(screen, R.id.pp_edit_id, "not-an-email");
        // Format errors show at once without any wait, while the taken-email warning below depends
        // on the server's answer and has to be polled.
        assertEquals(View.VISIBLE, emailWarn.getVisibility());
        assertEquals(screen.getString(R.string.pp_signup_email_wrong), emailWarnText.getText().toString());
        type(screen, R.id.pp_edit_id, EMAIL);
        waitUntil(() -> "이미 사용 중인 이메일입니다.".equals(emailWarnText.getText().toString()) && emailWarn.getVisibility() == View.VISIBLE);
        type(screen, R.id.pp_edit_id, "new@example.com");
        // A free address hides the email warning once the server check has answered.
        waitUntil(() -> emailWarn.getVisibility() == View.GONE);
        type(screen, R.id.pp_edit_pass, "short");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pp_ll_signup_pass_warn).getVisibility());
        type(screen, R.id.pp_edit_pass, "newpass123");
        assertEquals(View.GONE, screen.findViewById(R.id.pp_ll_signup_pass_warn).getVisibility());

        // The required terms must be ticked; the "all" box ticks them with the advertising one.
        click(screen, R.id.pp_btn_login);
        assertEquals(screen.getString(R.string.pp_pmang_eula_not_check_msg), dialogMessage(true));
        // The "all" box also ticks the advertising consent, which the final isAdvertiseTerm
        // assertion depends on.
        click(screen, R.id.pp_cb_all);
        click(screen, R.id.pp_btn_login);
        closeScreen(host, started[0], screen);

        assertEquals("new@example.com", login.await().value.getMember().getEmail());
        assertEquals("newpass123", MemberRoutes.byEmail(server, "new@example.com").password);
        assertTrue(PPSdk.Auth().isLogin());
        assertTrue(PPSdk.Eula().isAdvertiseTerm());
    }

    /** A guest session (the guest login call the SDK has, through the login callback). */
    static LoginResult loginAsGuest(Activity activity) {
        Result<LoginResult> result = new Result<>();
        // Works like loginAs, but with the anonymous login call; returns null on failure.
        PPLoginApi.requestAnonymous(activity, new PPLoginCallback(activity, result));
        return result.await().value;
    }

    @Test
    public void guestUnregisterDirectAndFromDashboard() {
        loginAsGuest(host);
        // The guest's member id is the key of the server account, checked below after
        // unregistering.
        long guestId = PPSdk.Auth().getLoginMember().getMemberId();
        Result<Boolean> unregister = new Result<>();
        PPSdk.Member().unregisterAnonymous(host, unregister);
        assertEquals(Boolean.TRUE, unregister.await().value);
        assertFalse(PPSdk.Auth().isLogin());
        assertNull(MemberRoutes.accounts(server).get(guestId));

        // From the dashboard: the guest's button unregisters, after the confirm screen.
        loginAsGuest(host);
        guestId = PPSdk.Auth().getLoginMember().getMemberId();
        Result<PPAccount> account = new Result<>();
        PPSdk.Member().openDashboard(host, account);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        PPActivity dashboard = openScreen(host, started);
        // For a guest the dashboard's id field shows the numeric member id, while for an email
        // member it shows the email, as the next test checks.
        assertEquals(Long.toString(guestId), ((TextView) dashboard.findViewById(R.id.pp_tv_id)).getText().toString());
        click(dashboard, R.id.pp_btn_logout);
        ShadowActivity.IntentForResult[] confirmStarted = new ShadowActivity.IntentForResult[1];
        // The confirm screen is started from the dashboard rather than the host, so it is taken
        // from the dashboard's shadow, and its result goes back to the dashboard.
        PPActivity confirm = openScreen(dashboard, confirmStarted);
        TextView title = (TextView) confirm.findViewById(R.id.pp_tv_list_title);
        // The list title is pp_unregister_list formatted with 1, and it is filled in later, so it
        // is polled.
        waitUntil(() -> confirm.getString(R.string.pp_unregister_list, 1).equals(title.getText().toString()));
        click(confirm, R.id.pp_btn_confirm);
        dialogMessage(true);
        // Results are returned innermost first: the confirm screen to the dashboard, then the
        // dashboard to the host.
        closeScreen(dashboard, confirmStarted[0], confirm);
        closeScreen(host, started[0], dashboard);

        // The account the dashboard returns marks the logout that ended it.
        assertTrue(account.await().value.isLogout());
        assertFalse(PPSdk.Auth().isLogin());
        assertNull(MemberRoutes.accounts(server).get(guestId));
    }

    @Test
    public void dashboardShowsTheMemberAndLogsOut() {
        // Set on the server record before login so that the dashboard shows this number.
        MemberRoutes.byEmail(server, EMAIL).phone = "010-1111-2222";
        loginAs(host, EMAIL, PASSWORD);
        Result<PPAccount> account = new Result<>();
        PPSdk.Member().openDashboard(host, account);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        PPActivity dashboard = openScreen(host, started);
        assertEquals(EMAIL, ((TextView) dashboard.findViewById(R.id.pp_tv_id)).getText().toString());
        // The member info, friends check and publisher arrive in one batch call.
        TextView copyright = (TextView) dashboard.findViewById(R.id.pp_tv_copyright);
        waitUntil(() -> "(c) Brareno Games".equals(copyright.getText().toString()));
        assertEquals("Sam", ((TextView) dashboard.findViewById(R.id.pp_tv_nickname)).getText().toString());

        // Phone change: a code goes to the new number and confirms it.
        TextView phone = (TextView) dashboard.findViewById(R.id.pp_tv_phone);
        assertEquals("010-1111-2222", phone.getText().toString());
        click(dashboard, R.id.pp_ll_phone);
        // The phone row opens a dialog rather than a screen, so it is found among the shown
        // dialogs.
        PPProfilePhoneDialog phoneDialog = waitForDialog(PPProfilePhoneDialog.class);
        ((EditText) phoneDialog.findViewById(R.id.pp_edit_phone)).setText("010-3333-4444");
        phoneDialog.findViewById(R.id.pp_btn_send_code).performClick();
        // The confirm button turns on only after the code request has been answered; the code
        // itself is read from the server's record.
        waitUntil(() -> phoneDialog.findViewById(R.id.pp_btn_confirm).isEnabled());
        ((EditText) phoneDialog.findViewById(R.id.pp_edit_code)).setText(MemberRoutes.byEmail(server, EMAIL).phoneCode);
        phoneDialog.findViewById(R.id.pp_btn_confirm).performClick();
        // The dashboard's phone text changes only after the dialog confirms, and the server record
        // then holds the new number.
        waitUntil(() -> "010-3333-4444".equals(phone.getText().toString()));
        assertEquals("010-3333-4444", MemberRoutes.byEmail(server, EMAIL).phone);

        // Game friends are deleted after a confirmation.
        View gameDelete = dashboard.findViewById(R.id.pp_btn_friends_game_delete);
        assertTrue(gameDelete.isEnabled());
        click(dashboard, R.id.pp_btn_friends_game_delete);
        assertEquals(dashboard.getString(R.string.pp_friends_game_delete_message), dialogMessage(true));
        // The delete button disables itself once the server has cleared the game friends, which
        // the ppFriends check confirms.
        waitUntil(() -> !gameDelete.isEnabled());
        assertFalse(MemberRoutes.byEmail(server, EMAIL).ppFriends);

        click(dashboard, R.id.pp_btn_logout);
        // The logout confirmation names the member by nickname.
        assertEquals(dashboard.getString(R.string.pp_dashboard_logout_confirm, "Sam"), dialogMessage(true));
        closeScreen(host, started[0], dashboard);
        assertTrue(account.await().value.isLogout());
        assertFalse(PPSdk.Auth().isLogin());
    }

    @Test
    public void mergeGuestIntoAccount() {
        loginAsGuest(host);
        long guestId = PPSdk.Auth().getLoginMember().getMemberId();
        Result<PPAccount> merge = new Result<>();
        PPSdk.Member().merge(host, merge);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        PPActivity screen = openScreen(host, started);
        type(screen, R.id.pp_edit_id, EMAIL);
        type(screen, R.id.pp_edit_pass, PASSWORD);
        // The merge screen opens directly on the login form for the account the guest joins.
        click(screen, R.id.pp_btn_login);
        // The account is asked to take in the guest's games first.
        TextView guide = waitForView(screen, R.id.pp_tv_merge_confirm1);
        // The first merge guide is formatted with the account's nickname.
        assertEquals(screen.getString(R.string.pp_merge_confirm_guide1, "Sam"), guide.getText().toString());
        click(screen, R.id.pp_btn_confirm);
        closeScreen(host, started[0], screen);

        PPAccount account = merge.await().value;
        assertTrue(account.isLogin());
        assertEquals(EMAIL, PPSdk.Auth().getLoginMember().getEmail());
        // After the merge, the guest's server record is gone and the sample app is listed under
        // the account.
        assertNull(MemberRoutes.accounts(server).get(guestId));
        assertTrue(MemberRoutes.byEmail(server, EMAIL).apps.contains(SampleHostActivity.APP_ID));

        // A member that is no guest can't merge: a dialog, then the failure.
        Result<PPAccount> again = new Result<>();
        PPSdk.Member().merge(host, again);
        // Now logged in as an email member, merge opens no screen: a dialog shows on the host, and
        // after its button the callback fails with API_ERR_CONDITION.
        assertEquals(host.getString(R.string.pp_merge_error_already_pmang_loggedin), dialogMessage(true));
        assertEquals(ErrorCode.API_ERR_CONDITION.code, ((PPApiException) again.await().error).getResultCode());
    }

    static <T extends View> T waitForView(Activity screen, int id) {
        // Polls because fragments replace each other, so the id shows up later; the generic return
        // spares the caller a cast.
        waitUntil(() -> screen.findViewById(id) != null);
        idle();
        return screen.findViewById(id);
    }

    /** Waits for a dialog of this type to show. */
    @SuppressWarnings("unchecked")
    static <T extends Dialog> T waitForDialog(Class<T> type) {
        // A one-slot array, so the lambda can store the dialog it finds.
        Dialog[] found = new Dialog[1];
        waitUntil(() -> {
            // Scans every dialog shown so far and keeps the last one of the type that is still
            // showing, so an older dismissed dialog of the same class is skipped.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (type.isInstance(d) && d.isShowing()) found[0] = d;
            }
            return found[0] != null;
        });
        idle();
        return (T) found[0];
    }

    @Test
    public void profileReadAndEdit() {
        loginAs(host, EMAIL, PASSWORD);
        // An anonymous subclass whose instance initializer makes the request, so that request and
        // await fit in one expression.
        assertEquals("Sam", new Result<ProfileAll>() {{ PPSdk.Member().getProfile(this); }}.await().value.getNickname());
        Result<Map<String, String>> nickname = new Result<>();
        // Asking for one item returns a map keyed by the item's field name.
        PPSdk.Member().getProfile("nickname", nickname);
        assertEquals("Sam", nickname.await().value.get("nickname"));

        Result<Map<String, String>> edited = new Result<>();
        // Profile types are matched regardless of case: NICKNAME, gender, AREA, area and IMAGE all
        // work.
        PPSdk.Member().openProfile(host, "NICKNAME", edited);
        PPProfileNicknameDialog nicknameDialog = waitForDialog(PPProfileNicknameDialog.class);
        ((EditText) nicknameDialog.findViewById(R.id.pp_edit_nickname)).setText("Sammy");
        nicknameDialog.findViewById(R.id.pp_btn_confirm).performClick();
        assertEquals("Sammy", edited.await().value.get("nickname"));
        // Saving the nickname updates both the SDK's cached member and the server record.
        assertEquals("Sammy", PPSdk.Auth().getLoginMember().getNickname());
        assertEquals("Sammy", MemberRoutes.byEmail(server, EMAIL).nickname);

        Result<Map<String, String>> gender = new Result<>();
        PPSdk.Member().openProfile(host, "gender", gender);
        PPProfileGenderDialog genderDialog = waitForDialog(PPProfileGenderDialog.class);
        ((RadioGroup) genderDialog.findViewById(R.id.pp_rg_gender)).check(R.id.pp_rb_female);
        genderDialog.findViewById(R.id.pp_btn_confirm).performClick();
        // Choosing the female radio button saves the gender as "F".
        assertEquals("F", gender.await().value.get("gender"));

        Result<Map<String, String>> area = new Result<>();
        PPSdk.Member().openProfile(host, "AREA", area);
        PPProfileAreaDialog areaDialog = waitForDialog(PPProfileAreaDialog.class);
        Spinner district = (Spinner) areaDialog.findViewById(R.id.pp_sp_district);
        Spinner county = (Spinner) areaDialog.findViewById(R.id.pp_sp_county);
        // Both spinners get adapters only once their lists have loaded; after district 1 is
        // chosen, the county spinner is polled until its selected item matches.
        waitUntil(() -> district.getAdapter() != null && county.getAdapter() != null);
        district.setSelection(1);
        waitUntil(() -> "합정동".equals(String.valueOf(county.getSelectedItem())));
        areaDialog.findViewById(R.id.pp_btn_confirm).performClick();
        assertEquals("마포구", area.await().value.get("district_name"));
        Result<Map<String, String>> areaRead = new Result<>();
        PPSdk.Member().getProfile("area", areaRead);
        // The saved area is read back through getProfile as county_srl.
        assertEquals("1201", areaRead.await().value.get("county_srl"));

        Result<Map<String, String>> image = new Result<>();
        PPSdk.Member().openProfile(host, "IMAGE", image);
        PPProfileImageDialog imageDialog = waitForDialog(PPProfileImageDialog.class);
        // Each image in pp_ll_images carries its URL as its content description, so the first
        // child's description is the URL that should be saved.
        View first = ((ViewGroup) imageDialog.findViewById(R.id.pp_ll_images)).getChildAt(0);
        first.performClick();
        String url = image.await().value.get("profile_img_url");
        assertEquals(first.getContentDescription().toString(), url);
        Result<Map<String, String>> imageRead = new Result<>();
        PPSdk.Member().getProfile("IMAGE", imageRead);
        assertEquals(url, imageRead.await().value.get("profile_img_url"));

        // An unknown type throws PPInitException at once instead of failing through the callback.
        try {
            PPSdk.Member().getProfile("age", new Result<Map<String, String>>());
            fail("unknown profile type");
        } catch (PPInitException expected) {
        }
    }

    @Test
    public void personCertAndValidAccount() throws Exception {
        loginAs(host, EMAIL, PASSWORD);
        Result<PPAccount> valid = new Result<>();
        // For the sample account the check succeeds with an account that is neither a login nor a
        // logout, and PPCiHelper then reports the account as valid.
        PPSdk.Member().certifyValidAccount(host, "evt", valid);
        assertFalse(valid.await().value.isLogin() || valid.value.isLogout());
        assertTrue(PPCiHelper.isValidAccount());

        Result<Void> cert = new Result<>();
        PPSdk.Auth().openPersonCert(host, "evt", cert);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        PPActivity screen = openScreen(host, started);
        // The fragment's private address and postData fields, declared on PPWebFragment, are read
        // by reflection so that the screen's POST can be repeated by hand.
        PPPersonCertFragment fragment = (PPPersonCertFragment) screen.getSupportFragmentManager().findFragmentById(R.id.pp_activity_content);
        // The page the screen posts to serves a form; the user fills it in, and it ends by going to its close address.
        java.lang.reflect.Field address = PPWebFragment.class.getDeclaredField("address");
        java.lang.reflect.Field postData = PPWebFragment.class.getDeclaredField("postData");
        address.setAccessible(true);
        postData.setAccessible(true);
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL((String) address.get(fragment)).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write((byte[]) postData.get(fragment));
        String form = new String(post.getInputStream().readAllBytes(), "UTF-8");
        // The action attribute must come before the access_token input on the same line, because .
        // does not match line breaks.
        java.util.regex.Matcher fields = java.util.regex.Pattern.compile("action='([^']*)'.*name='access_token' value='([^']*)'").matcher(form);
        assertTrue(form, fields.find());
        String page = get(fields.group(1).substring(("http://" + server.address()).length())
                + "?access_token=" + fields.group(2) + "&name=Sam&birth=19900101");
        // The close address lies between location.href=' and the first ';, and 15 is the length of
        // location.href='.
        String close = page.substring(page.indexOf("location.href='") + 15, page.indexOf("';"));
        // The hook is invoked by reflection with a null WebView; returning true for the close
        // address ends with the screen finishing, which closeScreen waits for.
        Method override = PPPersonCertFragment.class.getDeclaredMethod("shouldOverrideUrlLoading", WebView.class, String.class);
        override.setAccessible(true);
        assertEquals(true, override.invoke(fragment, null, close));
        closeScreen(host, started[0], screen);

        cert.await();
        assertNull(cert.error);
        // Certification marks the member as adult both in the SDK's login result and on the
        // server.
        assertEquals(YN.Y, PPSdk.Auth().getLoginResult().getMember().getAdultAuthYn());
        assertNotNull(((PPAuthImpl) PPSdk.Auth()).getCertificationInfo());
        assertTrue(MemberRoutes.byEmail(server, EMAIL).adult);

        // The cached valid flag belongs to the account: a logout drops it.
        PPSdk.Member().logout(host, new Result<Boolean>()).get();
        // isLogin is polled until it turns false before the cached valid flag is checked.
        waitUntil(() -> !PPSdk.Auth().isLogin());
        assertFalse(PPCiHelper.isValidAccount());
    }

    @Test
    public void externalLoginLogoutUnregisterRevoke() {
        Result<LoginResult> login = new Result<>();
        // The arguments are the platform name, the platform user id and its token, then two values
        // that later logins pass as null.
        PPSdk.External().login(host, "band", "u-77", "band-token", "ci-77", "20240101", login);
        // The member's registration path records the platform name.
        assertEquals("band", login.await().value.getMember().getRegPath());
        assertTrue(PPSdk.Auth().isLogin());
        long id = PPSdk.Auth().getLoginMember().getMemberId();

        Result<Boolean> logout = new Result<>();
        PPSdk.External().logout(host, "band", logout);
        assertEquals(Boolean.TRUE, logout.await().value);
        assertFalse(PPSdk.Auth().isLogin());

        // The same platform account logs in to the same member again.
        PPSdk.External().login(host, "band", "u-77", "band-token", null, null, login = new Result<>());
        // The same platform user id maps to the same member id, even without the two optional
        // values.
        assertEquals(id, login.await().value.getMember().getMemberId());
        Result<Boolean> revoke = new Result<>();
        PPSdk.External().revoke("band", revoke);
        assertEquals(Boolean.TRUE, revoke.await().value);
        // The session goes on: the SDK and the server both still have it.
        assertTrue(PPSdk.Auth().isLogin());
        // Revoking clears the provider link on the server account but leaves the token valid.
        assertNull(MemberRoutes.accounts(server).get(id).provider);
        assertEquals(id, (long) MemberRoutes.account(server, PPSdk.Auth().getAccessToken()).id);

        // A different platform user id gets a new member, which unregister then deletes along with
        // the session.
        PPSdk.External().login(host, "band", "u-78", "band-token", null, null, login = new Result<>());
        long other = login.await().value.getMember().getMemberId();
        Result<Boolean> unregister = new Result<>();
        PPSdk.External().unregister(host, "band", unregister);
        assertEquals(Boolean.TRUE, unregister.await().value);
        assertFalse(PPSdk.Auth().isLogin());
        assertNull(MemberRoutes.accounts(server).get(other));
    }

    @Test
    public void contactsAndInvitation() {
        MemberRoutes.byEmail(server, EMAIL).friendMapping = true;
        loginAs(host, EMAIL, PASSWORD);
        Result<Long> export = new Result<>();
        PPSdk.Member().exportContacts(host, export);
        // The export reports 0 and stamps refreshDt on the server record.
        assertEquals(Long.valueOf(0), export.await().value);
        assertNotNull(MemberRoutes.byEmail(server, EMAIL).refreshDt);

        // After a phone change the login asks to find friends by this device's contacts again.
        Result<Boolean> contacts = new Result<>();
        PPSdk.Member().checkDeviceContacts(host, contacts);
        // The first check shows a dialog, and once confirmed it succeeds with true and clears the
        // login result's flag, so the second check below returns false.
        assertEquals(host.getString(R.string.pp_phone_changed_find_friend_by_contact), dialogMessage(true));
        assertEquals(Boolean.TRUE, contacts.await().value);
        assertFalse(PPSdk.Auth().getLoginResult().isContactRequirePhoneAuthConfirm());
        Result<Boolean> again = new Result<>();
        PPSdk.Member().checkDeviceContacts(host, again);
        assertEquals(Boolean.FALSE, again.await().value);

        Result<Void> share = new Result<>();
        PPSdk.Member().shareInvitation(host, false, share);
        waitUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
        // The chooser intent wraps the send intent in EXTRA_INTENT, and its text begins with the
        // nickname and the app name from setUp.
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Sam 님이 Sample game에 초대했습니다!"));
        // Cancelling the chooser, delivered by request code, still completes the share without an
        // error.
        shadowOf(host).callOnActivityResult(chooser.requestCode, Activity.RESULT_CANCELED, null);
        share.await();
        assertNull(share.error);
    }

    @Test
    public void mergeTransformWithPasswordReset() {
        // The guest is certified as the same person as the account: merge offers that account.
        loginAsGuest(host);
        MemberRoutes.account(server, PPSdk.Auth().getAccessToken()).ci = "CI-sam";
        MemberRoutes.byEmail(server, EMAIL).ci = "CI-sam";
        Result<PPAccount> merge = new Result<>();
        PPSdk.Member().merge(host, merge);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        PPActivity screen = openScreen(host, started);
        TextView guide = waitForView(screen, R.id.pp_tv_approve_exceeded_guide);
        // With the default limit, the guide is pp_login_approve_exceeded_count_guide formatted
        // with 1 and 3, unlike the limit-1 case below, which shows the login-only text.
        assertEquals(screen.getString(R.string.pp_login_approve_exceeded_count_guide, 1, 3), guide.getText().toString());

        // The password is forgotten: it is reset for the account picked from the list, then used.
        click(screen, R.id.pp_tv_reset_pw);
        waitForView(screen, R.id.pp_edit_pass_confirm);
        PPEditDropItem id = screen.findViewById(R.id.pp_edit_id);
        // The email field's drop-down lists the account that shares the guest's ci value.
        assertEquals(EMAIL, id.getAutoCompleteTextView().getAdapter().getItem(0));
        type(screen, R.id.pp_edit_pass, "fresh12345");
        type(screen, R.id.pp_edit_pass_confirm, "fresh12345");
        click(screen, R.id.pp_btn_login);
        // No id has been entered yet, so the reset is refused with the select-email message.
        assertEquals(screen.getString(R.string.pp_login_select_email), dialogMessage(true));
        id.getAutoCompleteTextView().setText(EMAIL);
        // A confirmation one character shorter than the password triggers the mismatch message.
        type(screen, R.id.pp_edit_pass_confirm, "fresh1234");
        click(screen, R.id.pp_btn_login);
        assertEquals(screen.getString(R.string.pp_reset_error_password_confirm), dialogMessage(true));
        type(screen, R.id.pp_edit_pass_confirm, "fresh12345");
        click(screen, R.id.pp_btn_login);
        waitForView(screen, R.id.pp_tv_merge_confirm1);
        // The reset reaches the server before the merge confirmation appears.
        assertEquals("fresh12345", MemberRoutes.byEmail(server, EMAIL).password);
        click(screen, R.id.pp_btn_confirm);
        closeScreen(host, started[0], screen);
        assertTrue(merge.await().value.isLogin());
        assertEquals(EMAIL, PPSdk.Auth().getLoginMember().getEmail());
    }

    @Test
    public void authInfoScreensOpenedWithoutItClose() {
        // Each of these fragments, opened with nothing but the content extra, finishes its
        // activity straight away.
        for (Class<?> content : new Class<?>[]{PPPasswordResetFragment.class, PPExceedTransformFragment.class, PPMergeTransformFragment.class}) {
            Intent intent = new Intent(host, PPActivity.class).putExtra("content", content.getName());
            PPActivity screen = Robolectric.buildActivity(PPActivity.class, intent).setup().get();
            idle();
            assertTrue(content.getSimpleName(), screen.isFinishing());
        }
    }

    @Test
    public void mergeAtTheAccountLimitOffersOnlyTheCertifiedAccounts() {
        // A limit count of 1 makes the merge screen show the login-only guide and hide the Google
        // button.
        server.state.put(MemberRoutes.LIMIT_COUNT, 1);
        loginAsGuest(host);
        MemberRoutes.account(server, PPSdk.Auth().getAccessToken()).ci = "CI-sam";
        MemberRoutes.byEmail(server, EMAIL).ci = "CI-sam";
        Result<PPAccount> merge = new Result<>();
        PPSdk.Member().merge(host, merge);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        PPActivity screen = openScreen(host, started);
        TextView guide = waitForView(screen, R.id.pp_tv_approve_exceeded_guide);
        assertEquals(screen.getString(R.string.pp_login_approve_exceeded_login), guide.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.pp_btn_google).getVisibility());

        // The id can only be one of the listed accounts.
        click(screen, R.id.pp_btn_login);
        // A login click with no id chosen yet gets the select-email dialog.
        assertEquals(screen.getString(R.string.pp_login_select_email), dialogMessage(true));
        ((PPEditDropItem) screen.findViewById(R.id.pp_edit_id)).getAutoCompleteTextView().setText(EMAIL);
        type(screen, R.id.pp_edit_pass, PASSWORD);
        click(screen, R.id.pp_btn_login);
        waitForView(screen, R.id.pp_tv_merge_confirm1);
        click(screen, R.id.pp_btn_confirm);
        closeScreen(host, started[0], screen);
        assertTrue(merge.await().value.isLogin());
        assertEquals(EMAIL, PPSdk.Auth().getLoginMember().getEmail());
    }
}
