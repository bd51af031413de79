/*
 * Exercises the consent checks of PPSdk.Eula() against a PlatformServer started by
 * CommerceTestSupport, with one host activity per test. A guest goes through the publisher policy
 * web screen. Backing out and confirming the exit dialog cancels the check, while following the
 * page's agree link stores every consent and shows a toast. After that, a later check passes
 * without any screen. For a logged-in member, the consent comes from the server's state map
 * instead of a screen, and updating the advertising consent writes back into that same map.
 * Screens are opened from the host, driven through their web view client or back button, and their
 * result is then returned to the host.
 */
package com.brareno.eula;

import static com.brareno.CoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.CommerceTestSupport;
import com.brareno.CommerceTestSupport.Screen;
import com.brareno.CoreTestSupport;
import com.brareno.PPSdk;
import com.brareno.base.dialog.PPConfirmDialog;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.fragment.PPWebFragment;
import com.brareno.eula.fragment.PPPublishPolicyFragment;
import com.brareno.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/** Terms consent through PPSdk.Eula() against the platform server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PPEulaTest {

    private PlatformServer server;
    /**
     * Created in setUp for each test; every check and screen below is started from it.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = CommerceTestSupport.start();
        host = CommerceTestSupport.host(server);
    }

    @After
    public void tearDown() {
        // Logs out before the server stops, so the member session from one test does not reach the
        // next.
        CommerceTestSupport.logout();
        server.stop();
    }

    @Test
    public void guestAgreesOnThePolicyPageOrLeavesWithTheExitDialog() throws Exception {
        // Leaving: back asks whether to exit; confirming cancels the check.
        CoreTestSupport.Result<Void> left = new CoreTestSupport.Result<>();
        PPSdk.Eula().checkPublisherPolicy(host, left);
        Screen screen = CommerceTestSupport.open(host);
        assertTrue(screen.fragment() instanceof PPPublishPolicyFragment);
        String page = shadowOf(screen.webView()).getLastLoadedUrl();
        // The policy page address is built from the server host, a fixed path and the sample app
        // id, followed by a query.
        assertTrue(page, page.startsWith("http://" + server.address() + "/eula/9/game/" + CommerceTestSupport.APP_ID + "?"));
        assertTrue(page, page.contains("use_ad_night=N"));
        screen.activity.onBackPressed();
        // Idling lets the exit dialog appear before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ((PPConfirmDialog) ShadowDialog.getLatestDialog()).btnPositive.performClick();
        assertTrue(screen.activity.isFinishing());
        screen.returnResult();
        // Confirming the exit ends the check with PPCancelException, and no consent is recorded.
        assertTrue(left.error instanceof PPCancelException);
        assertFalse(PPSdk.Eula().isMobileServicePolicy());

        // Agreeing: the page's agree link stores the consent and the check succeeds.
        CoreTestSupport.Result<Void> agreed = new CoreTestSupport.Result<>();
        PPSdk.Eula().checkPublisherPolicy(host, agreed);
        screen = CommerceTestSupport.open(host);
        // The agree link is a brareno: URL that the web view client intercepts by returning true;
        // its ad_terms_agree=Y is what isAdvertiseTerm reports below.
        assertTrue(shadowOf(screen.webView()).getWebViewClient().shouldOverrideUrlLoading(screen.webView(),
                "brareno:policy?link=agree&ad_terms_agree=Y&isNight=N"));
        assertTrue(screen.activity.isFinishing());
        screen.returnResult();
        assertTrue(agreed.done);
        assertNull(agreed.error);
        assertTrue(PPSdk.Eula().isMobileServicePolicy() && PPSdk.Eula().isPrivacyPolicy() && PPSdk.Eula().isPublisherPolicy());
        assertTrue(PPSdk.Eula().isAdvertiseTerm());
        // The consent toast is found by its text, scanning every toast shown so far; only toasts
        // whose view is a TextView can match.
        boolean consentToast = false;
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            consentToast |= toast.getView() instanceof TextView && ((TextView) toast.getView()).getText().toString().contains("동의");
        }
        assertTrue(consentToast);

        // Once agreed, the check passes without a screen.
        CoreTestSupport.Result<Void> again = new CoreTestSupport.Result<>();
        PPSdk.Eula().checkPublisherPolicy(host, again);
        assertTrue(again.done);
        // This third check started no activity for result, so no policy screen was shown.
        assertNull(shadowOf(host).peekNextStartedActivityForResult());
    }

    @Test
    public void memberConsentComesFromTheServerAndAdConsentGoesToIt() throws Exception {
        long member = CommerceTestSupport.login(server, "token-E", "e@example.com");
        // The map itself is put into server.state, so reading ad_terms_agree_yn from it at the end
        // shows what the server stored after the update.
        Map<String, Object> consent = new LinkedHashMap<>();
        consent.put("mobile_service_eula_yn", "Y");
        consent.put("privacy_eula_yn", "Y");
        consent.put("pmang_eula_yn", "Y");
        consent.put("ad_terms_agree_yn", "N");
        server.state.put("eula." + member, consent);

        CoreTestSupport.Result<Void> result = new CoreTestSupport.Result<>();
        PPSdk.Eula().checkPublisherPolicy(host, result);
        // Unlike the guest check after agreeing, this one is not done when the call returns, so
        // await polls until the callback arrives.
        await(() -> result.done);
        assertNull(result.error);
        assertNull(shadowOf(host).peekNextStartedActivityForResult());
        assertTrue(PPSdk.Eula().isMobileServicePolicy() && PPSdk.Eula().isPrivacyPolicy());
        assertFalse(PPSdk.Eula().isAdvertiseTerm());

        PPSdk.Eula().updateAdvertiseAgree(true, false);
        // Waits until the SDK's own flag turns true, then confirms that the server's map was
        // changed from N to Y.
        await(() -> PPSdk.Eula().isAdvertiseTerm());
        assertEquals("Y", consent.get("ad_terms_agree_yn"));
    }

    @Test
    public void termsPageOpensAndClosingItSucceeds() throws Exception {
        CoreTestSupport.Result<Void> result = new CoreTestSupport.Result<>();
        PPSdk.Eula().openTermsAndPolicy(host, result);
        Screen screen = CommerceTestSupport.open(host);
        // Exactly PPWebFragment, not a subclass such as the publisher policy fragment.
        assertEquals(PPWebFragment.class, screen.fragment().getClass());
        assertEquals("http://" + server.address() + "/mobile/policies/terms?app_id=" + CommerceTestSupport.APP_ID,
                shadowOf(screen.webView()).getLastLoadedUrl());

        // Backing out of the terms page finishes it with no exit dialog, and the result is a
        // success rather than a cancel.
        screen.activity.onBackPressed();
        assertTrue(screen.activity.isFinishing());
        screen.returnResult();
        assertTrue(result.done);
        assertNull(result.error);
    }
}
