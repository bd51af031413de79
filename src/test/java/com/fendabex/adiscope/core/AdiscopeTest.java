/*
 * Tests the Adiscope core SDK against a local AdServer that setUp fills with media "77", two
 * networks and several rewarded and interstitial units. Each test initialises the SDK, calls its
 * public API and waits on the main looper until callbacks land in results. RecordingListener and
 * unitStatus append errors, statuses and formatted strings there in arrival order, and the
 * assertions read them by index. Covered are session signing and gating, a request made before
 * initialize, unknown units, server-side load timeouts and time limits, and refused concurrent
 * loads. tearDown restores the default locale that one test changes.
 */
package com.fendabex.adiscope.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.network.SessionManager;
import com.fendabex.adiscope.interstitial.InterstitialAd;
import com.fendabex.adiscope.interstitial.InterstitialAdListener;
import com.fendabex.adiscope.model.UnitStatus;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.reward.RewardedVideoAd;
import com.fendabex.adiscope.reward.RewardedVideoAdListener;
import com.fendabex.adiscope.stub.AdRoutes;
import com.fendabex.adiscope.stub.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdiscopeTest {

    private AdServer server;
    private AdRoutes.Media media;
    private Activity activity;
    /**
     * Shared across a whole test, so indexes keep counting from the first recorded result.
     */
    private final List<Object> results = new ArrayList<>();
    /**
     * Captured when the test instance is built, so tearDown can undo the locale change made in the
     * session test.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        // The media id and secret that initialize must pass for requests to be signed correctly.
        media = AdRoutes.addMedia(server, "77", "s3cret");
        media.network("admob", Map.of("app_id", "ca-app-pub-test~1"));
        // The server lists adcolony, yet, as the tests below rely on, the app has no adapter for
        // it.
        media.network("adcolony", Map.of("app_id", "colony-1"));
        media.rewardedUnit("RV", "gem", 5).instance("admob_1", "admob", false, Map.of("unit_id", "ca/rv"));
        media.rewardedUnit("RV_COLONY", "gem", 5).instance("colony_1", "adcolony", false, Map.of("zone_id", "z1"));
        // A time-limited unit loads but its show is refused with TIME_LIMIT.
        media.rewardedUnit("RV_LIMITED", "gem", 5).instance("admob_2", "admob", false, Map.of("unit_id", "ca/rv2")).timeLimited = true;
        // An inactive unit, which makes its load fail with SERVER_SETTING_ERROR.
        media.interstitialUnit("IS_OFF").instance("admob", "admob", false, Map.of("unit_id", "ca/is")).active = false;
        media.interstitialUnit("IS").instance("admob", "admob", false, Map.of("unit_id", "ca/is"));
        media.interstitialUnit("IS_COLONY").instance("adcolony", "adcolony", false, Map.of("zone_id", "z2"));
        // Run after the routes exist: clears the SDK singletons and points the SDK at this server.
        AdTestSupport.freshSdk(server);
        // No meta-data, so initialize(activity) without ids finds nothing to start with.
        activity = AdTestSupport.hostActivity(null);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        server.stop();
    }

    private void unitStatus(String unitId) throws Exception {
        // Waits for one new entry, an error or a UnitStatus, beyond the count before the request.
        final int before = results.size();
        Adiscope.getUnitStatus(unitId, (error, status) -> results.add(error != null ? error : status));
        AdTestSupport.await("unit status " + unitId, () -> results.size() > before);
    }

    @Test
    public void sessionInitIsSignedWithTheMediaSecretAndGatesTheApi() throws Exception {
        // A device whose locale writes other digits; an app without meta-data only logs
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        // Sends no request: server.log.get(0) below is the wrong-secret call's session request.
        Adiscope.initialize(activity);
        // A wrong secret signs wrongly: no session, and the unit status request is refused
        Adiscope.initialize(activity, "77", "not-the-secret");
        unitStatus("RV");
        assertEquals(AdiscopeError.INVALID_REQUEST, results.get(0));
        assertNull(SessionManager.getInstance().getSessionToken());
        // Java's \d matches only ASCII digits, so under ar-EG the 14-digit time must still use
        // ASCII digits; the signature is 64 hex digits and the adid 36 characters.
        assertTrue(server.log.get(0).matches("GET /session/init\\?mediaId=77&udid=[^&]+&adid=[-0-9a-f]{36}&time=\\d{14}&signature=[0-9a-f]{64}&packageName=.+"));

        // Reset so the next initialize builds a new session instead of reusing the failed
        // singletons.
        AdTestSupport.freshSdk(server);
        Adiscope.initialize(activity, "77", "s3cret");
        unitStatus("RV");
        assertNotNull(SessionManager.getInstance().getSessionToken());
        // Index 1 because index 0 holds the earlier INVALID_REQUEST.
        UnitStatus status = (UnitStatus) results.get(1);
        assertEquals("RV", status.getUnitId());
        assertTrue(status.isActive());
    }

    @Test
    public void aRequestBeforeInitializeWaitsForIt() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions thrown on any thread while the early request waits; the previous
        // handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Requested before initialize, so it must wait for the session rather than fail or
            // crash.
            Adiscope.getUnitStatus("RV", (error, status) -> results.add(error != null ? error : status));
            Adiscope.initialize(activity, "77", "s3cret");
            AdTestSupport.await("unit status", () -> results.size() == 1);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // No thread threw while the request waited.
        assertEquals("[]", crashes.toString());
        assertEquals("RV", ((UnitStatus) results.get(0)).getUnitId());
    }

    @Test
    public void unknownUnitIdsGiveTheErrorsTheCodeReports() throws Exception {
        Adiscope.initialize(activity, "77", "s3cret");
        unitStatus("NO_SUCH_UNIT");
        assertEquals(AdiscopeError.INVALID_REQUEST, results.get(0));

        RewardedVideoAd rewardedVideo = Adiscope.getRewardedVideoAdInstance(activity);
        rewardedVideo.setRewardedVideoAdListener(new RecordingListener());
        // Entries accumulate: the status error is index 0, so this load's failure is index 1.
        rewardedVideo.load("NO_SUCH_UNIT");
        AdTestSupport.await("rv load", () -> results.size() == 2);
        assertEquals("rv load failed INVALID_REQUEST", results.get(1));

        // The server knows no such interstitial unit: any unsuccessful reply is an internal error
        InterstitialAd interstitial = Adiscope.getInterstitialAdInstance(activity);
        interstitial.setInterstitialAdListener(new RecordingListener());
        interstitial.load("NO_SUCH_UNIT");
        AdTestSupport.await("interstitial load", () -> results.size() == 3);
        assertEquals("is load failed INTERNAL_ERROR", results.get(2));
    }

    @Test
    public void serverSettingsDecideWhatLoadsAndShows() throws Exception {
        // A one-second timeout; await advances the looper clock 10 ms a turn, so it comes due
        // after about 100 turns.
        media.rvLoadTimeoutSecond = 1;
        Adiscope.initialize(activity, "77", "s3cret");
        RewardedVideoAd rewardedVideo = Adiscope.getRewardedVideoAdInstance(activity);
        rewardedVideo.setRewardedVideoAdListener(new RecordingListener());

        // Showing with nothing loaded fails at once
        assertTrue(rewardedVideo.show());
        AdTestSupport.await("show", () -> results.size() == 1);
        assertEquals("rv show failed  INTERNAL_ERROR", results.get(0));

        // adcolony has no adapter in the app: its unit never loads and the server's timeout ends it
        rewardedVideo.load("RV_COLONY");
        AdTestSupport.await("timeout", () -> results.size() == 2);
        assertEquals("rv load failed NO_FILL", results.get(1));
        assertFalse(rewardedVideo.isLoaded("RV_COLONY"));

        // A time-limited unit loads (a second load meanwhile is refused alone), but the show is
        // refused by the unit's show info; a load asked while the show was pending follows it
        rewardedVideo.load("RV_LIMITED");
        // The second load is refused at once, so its INTERNAL_ERROR is recorded before the first
        // load's success.
        rewardedVideo.load("RV_LIMITED");
        AdTestSupport.await("load", () -> results.size() == 4);
        assertEquals("[rv load failed INTERNAL_ERROR, rv loaded]", results.subList(2, 4).toString());
        assertTrue(rewardedVideo.show());
        // Asked while the show is pending; its result comes after the show failure, as index 5.
        rewardedVideo.load("RV_LIMITED");
        AdTestSupport.await("show", () -> results.size() == 6);
        assertEquals("[rv show failed RV_LIMITED TIME_LIMIT, rv loaded]", results.subList(4, 6).toString());

        // An inactive interstitial unit is a server setting error
        InterstitialAd interstitial = Adiscope.getInterstitialAdInstance(activity);
        interstitial.setInterstitialAdListener(new RecordingListener());
        interstitial.load("IS_OFF");
        // results now holds seven entries, the inactive unit's failure being index 6.
        AdTestSupport.await("interstitial load", () -> results.size() == 7);
        assertEquals("is load failed SERVER_SETTING_ERROR", results.get(6));
    }

    @Test
    public void eachInterstitialLoadEndsWithAResult() throws Exception {
        Adiscope.initialize(activity, "77", "s3cret");
        InterstitialAd interstitial = Adiscope.getInterstitialAdInstance(activity);
        interstitial.setInterstitialAdListener(new RecordingListener());

        // adcolony has no adapter in the app, so nothing can load the unit
        interstitial.load("IS_COLONY");
        // The unit cannot load, so the load ends with NO_FILL rather than never answering.
        AdTestSupport.await("load", () -> results.size() == 1);
        assertEquals("is load failed NO_FILL", results.get(0));

        // A second load while one runs is refused alone; the first one loads and shows
        interstitial.load("IS");
        // Refused immediately with INTERNAL_ERROR while the first load is still running.
        interstitial.load("IS");
        AdTestSupport.await("load", () -> results.size() == 3);
        assertEquals("[is load failed INTERNAL_ERROR, is loaded]", results.subList(1, 3).toString());
        assertTrue(interstitial.show());
        // Opened and closed are both recorded with the unit id, indexes 3 and 4.
        AdTestSupport.await("show", () -> results.size() == 5);
        assertEquals("[is opened IS, is closed IS]", results.subList(3, 5).toString());
    }

    /**
     * Implements both listener interfaces so one object records rewarded and interstitial events
     * in one list; its strings are the expected values the tests compare against.
     */
    private final class RecordingListener implements RewardedVideoAdListener, InterstitialAdListener {
        @Override public void onRewardedVideoAdLoaded() { results.add("rv loaded"); }
        @Override public void onRewardedVideoAdFailedToLoad(AdiscopeError error) { results.add("rv load failed " + error.name()); }
        @Override public void onRewardedVideoAdOpened(String unitId) { results.add("rv opened " + unitId); }
        @Override public void onRewardedVideoAdClosed(String unitId) { results.add("rv closed " + unitId); }
        @Override public void onRewarded(String unitId, RewardItem item) { results.add("rv rewarded " + unitId); }
        /**
         * The unit id can be empty, as when show is called with nothing loaded.
         */
        @Override public void onRewardedVideoAdFailedToShow(String unitId, AdiscopeError error) { results.add("rv show failed " + unitId + " " + error.name()); }
        @Override public void onInterstitialAdLoaded() { results.add("is loaded"); }
        @Override public void onInterstitialAdFailedToLoad(AdiscopeError error) { results.add("is load failed " + error.name()); }
        @Override public void onInterstitialAdOpened(String unitId) { results.add("is opened " + unitId); }
        @Override public void onInterstitialAdClosed(String unitId) { results.add("is closed " + unitId); }
        @Override public void onInterstitialAdFailedToShow(String unitId, AdiscopeError error) { results.add("is show failed " + unitId + " " + error.name()); }
    }
}
