/*
 * Opens the customer center through PPSdk.CustomerCenter() against a PlatformServer started by
 * CommerceTestSupport, and checks the screen's web view from the outside. The first test follows a
 * logged-in member through several steps. It checks the help page address and its query, the
 * JavaScript bridge, and policy links handed to an outside activity. It then checks the account
 * picker that fills a field on the inquiry page, and the success reported when the screen closes.
 * The second test drives the bridge's media chooser and checks the JavaScript the page receives
 * for an allowed and for a refused file type. Each test gets its own server, and any login is
 * dropped afterwards.
 */
package com.brareno.customercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebViewClient;

import com.brareno.CommerceTestSupport;
import com.brareno.CommerceTestSupport.Screen;
import com.brareno.CoreTestSupport;
import com.brareno.PPSdk;
import com.brareno.customercenter.fragment.PPCustomerCenterFragment;
import com.brareno.customercenter.internal.PPWebViewInterface;
import com.brareno.network.util.PPUriUtil;
import com.brareno.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/** The customer center web screen against the platform server stand-in's web host. */
@RunWith(RobolectricTestRunner.class)
public class PPCustomerCenterTest {

    /**
     * A fresh server for each test; its address is the host every page URL below is checked
     * against.
     */
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = CommerceTestSupport.start();
    }

    @After
    public void tearDown() {
        // Logs out before the server stops, so a member logged in by one test does not carry over
        // into the next.
        CommerceTestSupport.logout();
        server.stop();
    }

    @Test
    public void memberOpensTheHelpPageWithItsInterfacePolicyLinksAndAccountPrefill() throws Exception {
        CommerceTestSupport.login("token-C", 601, "c@example.com");
        Activity host = CommerceTestSupport.host(server);

        CoreTestSupport.Result<Void> result = new CoreTestSupport.Result<>();
        // The section argument "pay" ends up as the last path segment of the loaded help address.
        PPSdk.CustomerCenter().openCustomerCenter(host, "pay", result);
        Screen screen = CommerceTestSupport.open(host);
        assertTrue(screen.fragment() instanceof PPCustomerCenterFragment);
        String page = shadowOf(screen.webView()).getLastLoadedUrl();
        assertTrue(page, page.startsWith("http://" + server.address() + "/mobile/help/nps/pay?"));
        // The page receives the login email Base64-encoded without line wraps and then
        // URL-encoded, so the expected parameter is built the same two ways.
        String userName = Base64.encodeToString("c@example.com".getBytes(), Base64.NO_WRAP);
        assertTrue(page, page.contains("user_name=" + PPUriUtil.encodeUrlUtf8(userName)));
        assertTrue(page, page.contains("member_id=601") && page.contains("login_yn=Y"));
        assertTrue(shadowOf(screen.webView()).getJavascriptInterface("PPAndroidInterface") instanceof PPWebViewInterface);

        // Policy pages open in the outside view.
        WebViewClient client = shadowOf(screen.webView()).getWebViewClient();
        String policy = "http://" + server.address() + "/mobile/policies/privacy";
        // Returning true means the web view does not load the policy itself; instead an activity
        // is started whose data is that same address.
        assertTrue(client.shouldOverrideUrlLoading(screen.webView(), policy));
        assertEquals(policy, shadowOf(screen.activity).getNextStartedActivity().getDataString());

        // On the payment inquiry page the chosen Google account fills the market user name.
        client.onPageFinished(screen.webView(), "http://" + server.address() + "/mobile/help/nps/inquiry/pay");
        // Finishing the inquiry page starts an activity for result, the account picker, and its
        // answer is supplied by hand with the chosen account name.
        ShadowActivity.IntentForResult picker = shadowOf(screen.activity).getNextStartedActivityForResult();
        shadowOf(screen.activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "c@gmail.com"));
        // The name reaches the page by loading a javascript: URL that sets the market_user_name
        // field, so it shows up as the last loaded URL.
        assertEquals("javascript:$('#market_user_name').val(\"c@gmail.com\")", shadowOf(screen.webView()).getLastLoadedUrl());

        // Closing the screen is a success.
        screen.activity.onBackPressed();
        assertTrue(screen.activity.isFinishing());
        // Hands the finished screen's result to the host so that the callback completes.
        screen.returnResult();
        assertTrue(result.done);
        assertNull(result.error);
    }

    @Test
    public void pickedImageGoesToThePageInPacketsAndOtherTypesAreRefused() throws Exception {
        Activity host = CommerceTestSupport.host(server);
        // Here there is no login and no section, and nothing checks this callback.
        PPSdk.CustomerCenter().openCustomerCenter(host, null, new CoreTestSupport.Result<Void>());
        Screen screen = CommerceTestSupport.open(host);
        PPWebViewInterface bridge = (PPWebViewInterface) shadowOf(screen.webView()).getJavascriptInterface("PPAndroidInterface");
        // The rules the page hands to the bridge: the allowed extensions, and the message to show
        // when a picked file's extension is not among them.
        String rules = "{\"fileSupportExts\":[\"png\"],\"msgFileSupportExts\":\"png only\"}";

        File image = new File(screen.activity.getCacheDir(), "shot.png");
        // The chooser result only carries a path in the "value" extra, so a real file must exist
        // there for its bytes to be read.
        Files.write(image.toPath(), new byte[]{1, 2, 3, 4});
        bridge.openMediaChooser(rules);
        ShadowActivity.IntentForResult chooser = shadowOf(screen.activity).getNextStartedActivityForResult();
        shadowOf(screen.activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("value", image.getPath()));
        // The page gets the file name and the file content as Base64 through evaluateJavascript,
        // not through a URL load.
        assertEquals("receiveImagePackets(\"shot.png\",1,0,\"AQIDBA==\");", shadowOf(screen.webView()).getLastEvaluatedJavascript());

        // The upload button works again after a pick; a file of another type is refused.
        File other = new File(screen.activity.getCacheDir(), "notes.txt");
        Files.write(other.toPath(), new byte[]{1});
        // A second chooser must be started here, or getNextStartedActivityForResult below returns
        // null and the test fails.
        bridge.openMediaChooser(rules);
        chooser = shadowOf(screen.activity).getNextStartedActivityForResult();
        shadowOf(screen.activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("value", other.getPath()));
        // The txt extension is not in fileSupportExts, so the page gets an alert carrying
        // msgFileSupportExts instead of the file.
        assertEquals("alert('png only');", shadowOf(screen.webView()).getLastEvaluatedJavascript());
    }
}
