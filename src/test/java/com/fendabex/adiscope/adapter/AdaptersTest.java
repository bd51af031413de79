package com.fendabex.adiscope.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.AdTestSupport;
import com.fendabex.adiscope.core.AdapterLoader;
import com.fendabex.adiscope.core.Adiscope;
import com.fendabex.adiscope.core.network.SessionManager;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.reward.RewardedVideoAd;
import com.fendabex.adiscope.reward.RewardedVideoAdListener;
import com.fendabex.adiscope.stub.AdRoutes;
import com.fendabex.adiscope.stub.AdServer;
import com.tapjoy.Tapjoy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every network adapter through Adiscope's API: for each of the seven networks, a media whose
 * rewarded-video unit that network serves. The first load builds the adapter by name (AdapterLoader
 * + version check), then the unit loads, shows, rewards and closes through the network's SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private AdServer server;
    private final List<String> callbacks = new ArrayList<>();

    @Before
    public void setUp() {
        server = AdServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void everyNetworkLoadsShowsAndRewardsThroughAdiscope() throws Exception {
        // network -> {its server parameters, its instance's parameters}
        Map<String, List<Map<String, String>>> networks = new LinkedHashMap<>();
        networks.put("admob", Arrays.asList(Map.of("app_id", "ca-app-pub-1~1"), Map.of("unit_id", "ca-app-pub-1/rv")));
        networks.put("applovin", Arrays.asList(Map.of(), Map.of("placement_id", "al_zone")));
        networks.put("fan", Arrays.asList(Map.of("placement_ids", "fan_p1"), Map.of("placement_id", "fan_p1")));
        networks.put("mobvista", Arrays.asList(Map.of("app_id", "mv_app", "app_key", "mv_key"),
                Map.of("unit_id", "mv_unit", "placement_id", "mv_p", "reward_id", "1")));
        networks.put("tapjoy", Arrays.asList(Map.of("app_id", "tj_app"), Map.of("placement_id", "tj_p")));
        networks.put("unityads", Arrays.asList(Map.of("app_id", "unity_game"), Map.of("placement_id", "rewardedVideo")));
        networks.put("vungle", Arrays.asList(Map.of("app_id", "vungle_app"), Map.of("placement_id", "VUNGLE_P")));

        int mediaId = 2000;
        for (Map.Entry<String, List<Map<String, String>>> network : networks.entrySet()) {
            // A fresh SDK per network, so each unit's first load comes right after its adapter was
            // built by name and its SDK's initialisation is still running
            String unit = "RV_" + network.getKey().toUpperCase();
            RewardedVideoAd rewardedVideo = rewardedVideo(++mediaId, network.getKey(), network.getValue().get(0), network.getValue().get(1));
            rewardedVideo.load(unit);
            AdTestSupport.await(network.getKey() + " load", () -> !callbacks.isEmpty());
            assertEquals(network.getKey(), Arrays.asList("loaded"), callbacks);
            // Loading again while an ad is waiting answers at once from the loaded ad
            callbacks.clear();
            rewardedVideo.load(unit);
            AdTestSupport.await(network.getKey() + " reload", () -> !callbacks.isEmpty());
            assertEquals(network.getKey(), Arrays.asList("loaded"), callbacks);
            assertTrue(network.getKey(), rewardedVideo.isLoaded(unit));
            assertTrue(network.getKey(), rewardedVideo.show());
            AdTestSupport.await(network.getKey() + " close", () -> callbacks.size() >= 4 || callbacks.toString().contains("fail"));
            assertEquals(network.getKey(), Arrays.asList("loaded", "opened " + unit, "rewarded " + unit + " coin 10", "closed " + unit), callbacks);
        }

        // A network the version list knows but with no adapter here is not found, so core drops it
        assertThrows(ClassNotFoundException.class, () -> AdapterLoader.loadAdapter(getClass().getClassLoader(), "adcolony"));
    }

    @Test
    public void tapjoyLoadAllBeforeConnectingLoadsOnceConnected() throws Exception {
        // A process where Tapjoy has not connected yet: loadAll's load is queued until it has
        Field connected = Tapjoy.class.getDeclaredField("connected");
        connected.setAccessible(true);
        connected.set(null, false);
        RewardedVideoAd rewardedVideo = rewardedVideo(2100, "tapjoy", Map.of("app_id", "tj_app"), Map.of("placement_id", "tj_p"));
        rewardedVideo.loadAll();
        AdTestSupport.await("tapjoy loadAll", () -> !callbacks.isEmpty());
        assertEquals(Arrays.asList("loaded"), callbacks);
    }

    @Test
    public void placementListNamingAPlacementTwiceLoads() throws Exception {
        Map<String, Map<String, String>> networks = new LinkedHashMap<>();
        networks.put("vungle", Map.of("app_id", "vungle_app"));
        networks.put("fan", Map.of("placement_ids", "fan_p1"));
        int mediaId = 2200;
        for (Map.Entry<String, Map<String, String>> network : networks.entrySet()) {
            String placement = network.getKey() + "_p1";
            RewardedVideoAd rewardedVideo = rewardedVideo(++mediaId, network.getKey(), network.getValue(),
                    Map.of("placement_id", placement, "placement_ids", placement + ";" + placement));
            rewardedVideo.load("RV_" + network.getKey().toUpperCase());
            AdTestSupport.await(network.getKey() + " load", () -> !callbacks.isEmpty());
            assertEquals(network.getKey(), Arrays.asList("loaded"), callbacks);
        }
    }

    /**
     * A fresh SDK for a media whose rewarded unit RV_<NETWORK> (coin 10) the network serves, its
     * listener writing into callbacks (cleared).
     */
    private RewardedVideoAd rewardedVideo(int mediaId, String network, Map<String, String> networkParams,
                                          Map<String, String> instanceParams) throws Exception {
        AdRoutes.Media media = AdRoutes.addMedia(server, String.valueOf(mediaId), "secret");
        media.network(network, networkParams);
        media.rewardedUnit("RV_" + network.toUpperCase(), "coin", 10).instance(network + "_1", network, false, instanceParams);
        AdTestSupport.freshSdk(server);
        Activity activity = AdTestSupport.hostActivity(null);
        // Vungle asks for external storage before it shows
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Adiscope.initialize(activity, media.id, media.secret);
        Adiscope.setUserId("adapter-user");
        AdTestSupport.await("session", () -> SessionManager.getInstance().getSessionToken() != null);

        RewardedVideoAd rewardedVideo = Adiscope.getRewardedVideoAdInstance(activity);
        rewardedVideo.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override public void onRewardedVideoAdLoaded() { callbacks.add("loaded"); }
            @Override public void onRewardedVideoAdFailedToLoad(AdiscopeError error) { callbacks.add("failed to load " + error.name()); }
            @Override public void onRewardedVideoAdOpened(String unitId) { callbacks.add("opened " + unitId); }
            @Override public void onRewardedVideoAdClosed(String unitId) { callbacks.add("closed " + unitId); }
            @Override public void onRewarded(String unitId, RewardItem item) { callbacks.add("rewarded " + unitId + " " + item.getType() + " " + item.getAmount()); }
            @Override public void onRewardedVideoAdFailedToShow(String unitId, AdiscopeError error) { callbacks.add("failed to show " + error.name()); }
        });
        callbacks.clear();
        return rewardedVideo;
    }
}
