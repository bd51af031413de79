/*
 * Runs a rewarded video and then an interstitial through the SDK against a local ad server. The
 * media credentials come from the host's manifest metadata, not from arguments to initialize.
 * setUp registers the media, the admob network, one unit of each kind, and resets the SDK toward
 * that server. The test waits for the session, loads and shows each ad in turn, then compares the
 * ordered callback log and the server's reports with exact expectations.
 */
package sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.Adiscope;
import com.fendabex.adiscope.core.AdTestSupport;
import com.fendabex.adiscope.core.network.SessionManager;
import com.fendabex.adiscope.interstitial.InterstitialAd;
import com.fendabex.adiscope.interstitial.InterstitialAdListener;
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
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The ad SDK's part of the sample host: an app whose manifest names its Adiscope media, set up on
 * the ad server stand-in with one rewarded-video unit and one interstitial unit served by AdMob.
 * It initializes, loads and shows a rewarded video and an interstitial, and prints each callback.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleHostAds {

    /**
     * The same id and secret are registered on the server and placed in the host metadata; if they
     * differ, initialization would not match the media.
     */
    static final String MEDIA_ID = "1001";
    static final String MEDIA_SECRET = "sample-secret";
    /**
     * Both unit ids show up in the callback strings and in the report lines checked at the end.
     */
    static final String RV_UNIT = "SAMPLE_RV";
    static final String IS_UNIT = "SAMPLE_IS";

    private AdServer server;
    private AdRoutes.Media media;
    /**
     * Every callback in arrival order, filled by print.
     */
    private final List<String> callbacks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        // The Media handle is kept so the test can read the reports the server collected.
        media = AdRoutes.addMedia(server, MEDIA_ID, MEDIA_SECRET);
        media.network("admob", Map.of("app_id", "ca-app-pub-sample~1"));
        // This unit pays 10 "coin", which onRewarded must echo back as "coin 10".
        media.rewardedUnit(RV_UNIT, "coin", 10)
                .instance("admob_rv_1", "admob", true, Map.of("unit_id", "ca-app-pub-sample/rv1"));
        media.interstitialUnit(IS_UNIT)
                .instance("admob", "admob", false, Map.of("unit_id", "ca-app-pub-sample/is1"));
        // Resets the SDK only after every route is in place, so initialization sees the whole
        // setup.
        AdTestSupport.freshSdk(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Echoes to the console and records, so the run shows each callback as it comes.
     */
    private void print(String callback) {
        System.out.println("[SampleHostAds] " + callback);
        callbacks.add(callback);
    }

    @Test
    public void rewardedVideoAndInterstitialThroughAdMob() throws Exception {
        // The host's manifest: <meta-data android:name="adiscope_media_id" .../> and the secret
        Bundle metaData = new Bundle();
        metaData.putString("adiscope_media_id", MEDIA_ID);
        metaData.putString("adiscope_media_secret", MEDIA_SECRET);
        Activity activity = AdTestSupport.hostActivity(metaData);

        // Only the activity is passed here; the credentials are read from the metadata Bundle
        // above.
        Adiscope.initialize(activity);
        Adiscope.setUserId("sample-user");
        // Waits for a session token so the load below does not start before the session is open.
        AdTestSupport.await("session", () -> SessionManager.getInstance().getSessionToken() != null);
        print("session opened");

        RewardedVideoAd rewardedVideo = Adiscope.getRewardedVideoAdInstance(activity);
        rewardedVideo.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override public void onRewardedVideoAdLoaded() { print("rv loaded"); }
            @Override public void onRewardedVideoAdFailedToLoad(AdiscopeError error) { print("rv failed to load " + error.name()); }
            @Override public void onRewardedVideoAdOpened(String unitId) { print("rv opened " + unitId); }
            @Override public void onRewardedVideoAdClosed(String unitId) { print("rv closed " + unitId); }
            @Override public void onRewarded(String unitId, RewardItem item) { print("rv rewarded " + unitId + " " + item.getType() + " " + item.getAmount()); }
            @Override public void onRewardedVideoAdFailedToShow(String unitId, AdiscopeError error) { print("rv failed to show " + unitId + " " + error.name()); }
        });
        rewardedVideo.load(RV_UNIT);
        // "session opened" is already entry one, so a second entry means some rewarded-video load
        // callback, loaded or failed, has arrived.
        AdTestSupport.await("rv load", () -> callbacks.size() > 1);
        assertTrue(rewardedVideo.isLoaded(RV_UNIT));
        assertTrue(rewardedVideo.show());
        // The wait ends on a close or on any failure. A failure then makes the exact-list check
        // below fail and print the log.
        AdTestSupport.await("rv close", () -> callbacks.get(callbacks.size() - 1).startsWith("rv closed")
                || callbacks.get(callbacks.size() - 1).contains("fail"));

        InterstitialAd interstitial = Adiscope.getInterstitialAdInstance(activity);
        interstitial.setInterstitialAdListener(new InterstitialAdListener() {
            @Override public void onInterstitialAdLoaded() { print("interstitial loaded"); }
            @Override public void onInterstitialAdFailedToLoad(AdiscopeError error) { print("interstitial failed to load " + error.name()); }
            @Override public void onInterstitialAdOpened(String unitId) { print("interstitial opened " + unitId); }
            @Override public void onInterstitialAdClosed(String unitId) { print("interstitial closed " + unitId); }
            @Override public void onInterstitialAdFailedToShow(String unitId, AdiscopeError error) { print("interstitial failed to show " + unitId + " " + error.name()); }
        });
        interstitial.load(IS_UNIT);
        // Ends on the first interstitial callback, loaded or failed; isLoaded then separates the
        // two.
        AdTestSupport.await("interstitial load", () -> callbacks.get(callbacks.size() - 1).startsWith("interstitial"));
        assertTrue(interstitial.isLoaded(IS_UNIT));
        assertTrue(interstitial.show());
        AdTestSupport.await("interstitial close", () -> callbacks.get(callbacks.size() - 1).startsWith("interstitial closed")
                || callbacks.get(callbacks.size() - 1).contains("fail"));

        // The exact sequence: one reward, between open and close, and no failure callbacks at all.
        assertEquals(Arrays.asList("session opened",
                "rv loaded", "rv opened " + RV_UNIT, "rv rewarded " + RV_UNIT + " coin 10", "rv closed " + RV_UNIT,
                "interstitial loaded", "interstitial opened " + IS_UNIT, "interstitial closed " + IS_UNIT), callbacks);

        // The server got the client-side reward claim for the view's token and both view reports
        String fullUserId = "c2FtcGxlLXVzZXI||" + RV_UNIT;
        // Reports arrive after the callbacks, so the test waits for exactly three: the reward
        // claim and one view per ad.
        AdTestSupport.await("reports", () -> media.reports.size() == 3);
        // The reward claim ends with a 36-character token of hex digits and dashes.
        assertTrue(media.reports.toString(), media.reports.stream().anyMatch(r -> r.matches("reward SAMPLE_RV admob admob_rv_1 [-0-9a-f]{36}")));
        // The interstitial view report has "-" in the place where the rewarded one names its
        // instance.
        assertTrue(media.reports.containsAll(Arrays.asList("view SAMPLE_RV admob admob_rv_1 " + fullUserId,
                "view SAMPLE_IS admob - c2FtcGxlLXVzZXI||" + IS_UNIT)));
    }
}
