/*
 * Covers promotion banners, the game maintenance banner and the platform maintenance notice. Each
 * test starts the PlatformServer and launches the sample game's activity, which initializes the
 * SDK. It puts banner data into server.state under keys that carry the app id, then calls a
 * PPSdk.Banner() method. CommerceTestSupport.open runs the PPActivity that the host started, and
 * returnResult hands its result back so the callback completes. tearDown clears recorded process
 * kills, so the kill in the platform maintenance test does not carry over into another test.
 */
package com.brareno.banner;

import static com.brareno.CoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.brareno.CommerceTestSupport;
import com.brareno.CommerceTestSupport.Screen;
import com.brareno.CoreTestSupport;
import com.brareno.PPActivity;
import com.brareno.PPSdk;
import com.brareno.R;
import com.brareno.banner.fragment.PPBannerFragment;
import com.brareno.base.fragment.PPWebCloseFragment;
import com.brareno.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Maintenance and promotion banners from the platform server stand-in, shown in PPActivity. */
@RunWith(RobolectricTestRunner.class)
public class PPBannerTest {

    private PlatformServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = CommerceTestSupport.start();
        host = CommerceTestSupport.host(server);
    }

    @After
    public void tearDown() {
        // ShadowProcess only records Process.killProcess calls; clearing them keeps wasKilled from
        // seeing a kill made by an earlier test.
        ShadowProcess.clearKilledProcesses();
        server.stop();
    }

    private Map<String, Object> banner(long id, String cd, long hideDays, String innerWebView) {
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("app_banner_id", id);
        banner.put("app_banner_cd", cd);
        banner.put("html_url", "http://" + server.address() + "/banners/page/" + id);
        banner.put("img_url", "drawable://" + R.drawable.pp_noti_bg);
        banner.put("link_url", "http://" + server.address() + "/banners/event/" + id);
        banner.put("hide_days", hideDays);
        banner.put("inner_web_view_yn", innerWebView);
        banner.put("single_yn", "N");
        return banner;
    }

    @Test
    public void promotionBannersShowOneByOneTheirLinksOpenAndHiddenOnesStayAway() throws Exception {
        // Banner 1 is an HTML page hidden for 1 day whose links open outside; banner 2 is an image
        // hidden for 3 days whose link opens in the app.
        List<Object> promotions = new ArrayList<>(Arrays.asList(banner(1, "HTML", 1, "N"), banner(2, "IMG", 3, "Y")));
        // Promotion banners are looked up under "banner.promotion." plus the app id, for example
        // "banner.promotion.<APP_ID>".
        server.state.put("banner.promotion." + CommerceTestSupport.APP_ID, promotions);

        CoreTestSupport.Result<Void> result = new CoreTestSupport.Result<>();
        PPSdk.Banner().openPromotionBanner(host, null, result);
        Screen screen = CommerceTestSupport.open(host);
        PPBannerFragment fragment = screen.fragment();

        // The web banner: its page loads, and a link on it opens in the outside view.
        assertEquals(View.VISIBLE, screen.webView().getVisibility());
        assertEquals("http://" + server.address() + "/banners/page/1", shadowOf(screen.webView()).getLastLoadedUrl());
        CheckBox hide = (CheckBox) screen.activity.findViewById(R.id.pp_cb_today_hide);
        // A 1-day hide period shows the pp_banner_hide_today text; the 3-day image banner below
        // shows pp_banner_hide_n_day formatted with 3 instead.
        assertEquals(screen.activity.getString(R.string.pp_banner_hide_today), hide.getText().toString());
        String link = "http://" + server.address() + "/banners/event/1";
        // true means the web view does not load the link itself; the banner starts an ACTION_VIEW
        // intent for it, which the next lines check.
        assertTrue(shadowOf(screen.webView()).getWebViewClient().shouldOverrideUrlLoading(screen.webView(), link));
        Intent outside = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(link, outside.getDataString());

        // Hiding it for today, then the close control moves to the image banner; its click opens the
        // link in the in-app view.
        hide.setChecked(true);
        // The box is checked before closing, so the hide choice is saved for banner 1 as it is
        // left.
        screen.activity.findViewById(R.id.pp_web_close).performClick();
        ImageView image = (ImageView) screen.activity.findViewById(R.id.pp_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, screen.webView().getVisibility());
        // 3L matches hide_days, which banner() stores as a long.
        assertEquals(screen.activity.getString(R.string.pp_banner_hide_n_day, 3L), hide.getText().toString());
        image.performClick();
        // With inner_web_view_yn "Y" the click starts PPActivity with PPWebCloseFragment and the
        // link as its "address" argument.
        Intent inner = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(PPActivity.class.getName(), inner.getComponent().getClassName());
        assertEquals(PPWebCloseFragment.class.getName(), inner.getStringExtra("content"));
        assertEquals("http://" + server.address() + "/banners/event/2", inner.getBundleExtra("bundle").getString("address"));

        // Back on the last banner finishes the screen: the caller gets success.
        screen.activity.onBackPressed();
        assertTrue(screen.activity.isFinishing());
        // Robolectric does not deliver activity results by itself, so returnResult passes the
        // screen's result to the host, which completes the callback.
        screen.returnResult();
        assertTrue(result.done);
        assertNull(result.error);

        // Next time the hidden banner is left out.
        CoreTestSupport.Result<Void> again = new CoreTestSupport.Result<>();
        PPSdk.Banner().openPromotionBanner(host, null, again);
        Screen second = CommerceTestSupport.open(host);
        // Only banner 2 is left, so the screen opens on the image, and back finishes it at once
        // because it is also the last banner.
        assertEquals(View.VISIBLE, second.activity.findViewById(R.id.pp_image).getVisibility());
        second.activity.onBackPressed();
        assertTrue(second.activity.isFinishing());
    }

    @Test
    public void gameMaintenanceBannerEndsInFailure() throws Exception {
        // The maintenance key holds one banner map, not a list as the promotion key does.
        server.state.put("banner.maintenance." + CommerceTestSupport.APP_ID, banner(9, "HTML", 0, "N"));

        CoreTestSupport.Result<Void> result = new CoreTestSupport.Result<>();
        PPSdk.Banner().checkMaintenanceBanner(host, result);
        Screen screen = CommerceTestSupport.open(host);
        assertTrue(screen.fragment() instanceof PPBannerFragment);
        // The hide box is made INVISIBLE rather than GONE on a maintenance banner.
        assertEquals(View.INVISIBLE, screen.activity.findViewById(R.id.pp_cb_today_hide).getVisibility());
        assertEquals("http://" + server.address() + "/banners/page/9", shadowOf(screen.webView()).getLastLoadedUrl());

        screen.activity.onBackPressed();
        screen.returnResult();
        assertTrue(result.done);
        // Finishing a game maintenance banner fails the check with code -1, so the game does not
        // go on.
        assertEquals(-1, result.error.getErrorCode());
        assertEquals("Game Maintenance Banner", result.error.getErrorMsg());
    }

    @Test
    public void platformMaintenanceNoticeShowsUnlessTheAppIsExempt() throws Exception {
        // open_yn "Y" turns the notice on, disable_apps lists exempt app ids as strings, and "8"
        // is not this app, so the notice shows.
        Map<String, Object> inspection = new LinkedHashMap<>();
        inspection.put("open_yn", "Y");
        inspection.put("disable_apps", Arrays.asList("8"));
        inspection.put("noti_url", "http://" + server.address() + "/mobile/policies/operation");
        server.state.put("banner.inspection", inspection);

        CoreTestSupport.Result<Void> result = new CoreTestSupport.Result<>();
        PPSdk.Banner().checkMaintenanceBanner(host, result);
        Screen screen = CommerceTestSupport.open(host);
        assertTrue(screen.fragment() instanceof PPWebCloseFragment);
        assertEquals(inspection.get("noti_url"), shadowOf(screen.webView()).getLastLoadedUrl());

        // Closing the notice fails the check and ends the app.
        screen.activity.findViewById(R.id.pp_web_close).performClick();
        assertTrue(screen.activity.isFinishing());
        screen.returnResult();
        assertEquals("PP Maintenance Banner", result.error.getErrorMsg());
        // The kill is only recorded by ShadowProcess, which lets the test go on after it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // An exempt app passes without a screen.
        inspection.put("disable_apps", Arrays.asList(String.valueOf(CommerceTestSupport.APP_ID)));
        CoreTestSupport.Result<Void> exempt = new CoreTestSupport.Result<>();
        PPSdk.Banner().checkMaintenanceBanner(host, exempt);
        await(() -> exempt.done);
        assertNull(exempt.error);
        // The earlier screen was already taken by open, so an empty queue means this check started
        // no new SDK screen.
        assertFalse(shadowOf(host).peekNextStartedActivityForResult() != null);
    }
}
