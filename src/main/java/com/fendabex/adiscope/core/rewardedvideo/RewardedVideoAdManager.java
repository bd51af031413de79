/*
 * Coordinates rewarded video ads across several mediation network adapters for one activity. A
 * load fetches the server load configuration once, creates and initializes one adapter per
 * configured network, asks the adapters to load, and reports the first success, a failure or a
 * timeout to the app listener. A show fetches per-unit show info, checks adapter permissions
 * (possibly through PermissionMgmtActivity and a broadcast), then plays the first listed network
 * whose adapter reports loaded, or waits for networks still loading. Adapter callbacks come back
 * to this same object and drive the shared flags loading, awaitingLoad, loaded, showPending and
 * showActive, and every listener notification is posted to a main-thread handler. A load requested
 * while a show is pending is only recorded, and it starts once the ad opens or fails to show.
 */
package com.fendabex.adiscope.core.rewardedvideo;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.AdapterLoader;
import com.fendabex.adiscope.core.CoreManager;
import com.fendabex.adiscope.core.VersionChecker;
import com.fendabex.adiscope.core.event.EventTracker;
import com.fendabex.adiscope.core.model.VideoLoadInfo;
import com.fendabex.adiscope.core.model.VideoShowInfo;
import com.fendabex.adiscope.core.network.SessionManager;
import com.fendabex.adiscope.core.offerwall.OfferwallAdImpl;
import com.fendabex.adiscope.core.offerwall.PermissionMgmtActivity;
import com.fendabex.adiscope.core.context.SdkContextManager;
import com.fendabex.adiscope.core.log.Logger;
import com.fendabex.adiscope.core.common.PermissionChecker;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.reward.RewardedVideoAd;
import com.fendabex.adiscope.reward.RewardedVideoAdListener;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Acts both as the public RewardedVideoAd API and as the listener each adapter is initialized
 * with, so every adapter event comes back here and is turned into listener calls and tracking
 * events.
 */
public class RewardedVideoAdManager implements MediationRewardedVideoAdListener, RewardedVideoAd {
    /**
     * Bundle key under which the requested unit id is added to adapter parameters, both at
     * initialization and on each loadAd call; the value is empty when loading all units.
     */
    public static String unitIdKey = "unitId";

    /**
     * Monitor taken by the public API methods and by checkWaitingForLoading.
     */
    private final Object lock = new Object();

    private final Activity activity;

    /**
     * Runs every listener notification and the load timeout on the activity's main looper, even
     * when network or adapter callbacks arrive on other threads.
     */
    private final Handler handler;

    /**
     * Initialized adapters keyed by network name; filled by initAndLoad and read when loading,
     * checking permissions and showing.
     */
    private final Map<String, MediationRewardedVideoAdAdapter> adaptersByName;

    private final Map<VideoLoadInfo.NetworkMeta, MediationRewardedVideoAdAdapter> adaptersByMeta;

    /**
     * Latest VideoShowInfo per unit id; showVideo, reward handling and onAdFailedToShow read it,
     * and onAdFailedToShow removes failed networks from its list.
     */
    private final Map<String, VideoShowInfo> showInfos;

    /**
     * Network names asked to load in the current round that have not answered yet; cleared at the
     * start of initAndLoad and drained by onAdLoaded and onAdFailedToLoad.
     */
    private final Set<String> pendingNetworks;

    /**
     * Networks a show is waiting on because they were still pending when showVideo ran; show
     * clears it, showVideo replaces it, and checkWaitingForLoading empties it.
     */
    private Set<String> waitingNetworks;

    /**
     * Server load configuration, fetched once and reused by later loads; set back to null only
     * when it listed no networks.
     */
    private VideoLoadInfo loadInfo;

    private RewardedVideoAdListener listener;

    /**
     * True from a successful load round until show consumes the ad.
     */
    private boolean loaded;

    /**
     * True while a load round has not reported a result; onAdLoaded reports success only while it
     * is set, and the timeout fires only while both this flag and loading are set.
     */
    private boolean awaitingLoad;

    /**
     * True from startLoad until notifyLoaded or notifyLoadFailed; while showPending is also set,
     * it marks a load that must start once the show opens or fails.
     */
    private boolean loading;

    private boolean showPending;

    private boolean showActive;

    /**
     * Unit id of the latest accepted load, or empty for loadAll; isLoaded compares against it and
     * show plays it.
     */
    private String currentUnitId;

    /**
     * Holds at most one entry: showVideo and checkWaitingForLoading clear it before adding the
     * meta being played. The open, reward, close and failure callbacks read it for the instance
     * name and reward mode.
     */
    private final Queue<VideoShowInfo.NetworkMeta> currentNetworkMetas;

    /**
     * Seconds before loadTimeoutTask reports NO_FILL; 20 until a server configuration supplies its
     * own value.
     */
    private int loadTimeoutSeconds;

    /**
     * Registers lifecycle callbacks on the application so the adapters are destroyed when an
     * activity of the same class as the given one is destroyed.
     */
    public RewardedVideoAdManager(Activity activity) {
        loading = false;
        loaded = false;
        awaitingLoad = false;
        showActive = false;
        showPending = false;
        currentUnitId = null;
        currentNetworkMetas = new ConcurrentLinkedQueue<>();
        adaptersByName = new HashMap<>();
        adaptersByMeta = new HashMap<>();
        showInfos = new HashMap<>();
        pendingNetworks = new HashSet<>();
        waitingNetworks = new HashSet<>();
        loadTimeoutSeconds = 20;

        this.activity = activity;
        // Listener callbacks and the timeout are posted here, so they run on the activity's main
        // thread.
        handler = new Handler(activity.getMainLooper());
        activity.getApplication().registerActivityLifecycleCallbacks(activityCallbacks);
    }

    /**
     * Loads an ad for all positions. (Unit IDs are unknown)
     */
    @Override
    public void loadAll() {
        Logger.info("input.loadAll");
        synchronized (lock) {
            // An empty unit id makes initAndLoad load every initialized adapter for every
            // configured unit.
            startLoad("");
        }
    }

    /**
     * Loads an ad for a specified position. (Unit ID is known)
     */
    @Override
    public void load(String unitId) {
        Logger.info("input.load : " + unitId);
        synchronized (lock) {
            startLoad(unitId);
        }
    }

    /**
     * Caller holds lock. It refuses a second load, records the request, then defers it behind a
     * pending show, posts initAndLoad when the configuration is cached, or first fetches the
     * configuration from the server.
     */
    private void startLoad(final String unitId) {
        // already loading
        if (loading) {
            // Example: load("A") while a round for "B" runs gives the app INTERNAL_ERROR, while
            // the round for B continues with currentUnitId still "B".
            notifyLoadFailed(unitId, AdiscopeError.INTERNAL_ERROR, "Load api called while performing an load process");
            // Only this call is refused: the running load keeps the flags notifyLoadFailed cleared.
            awaitingLoad = true;
            loading = true;
            return;
        }

        // Clearing loaded makes isLoaded report false for the previous unit until the new round
        // succeeds.
        loaded = false;
        awaitingLoad = true;
        loading = true;
        currentUnitId = unitId;

        // While a show is pending, the load is only recorded. The flags stay set, so notifyOpened
        // or notifyShowFailed later runs initAndLoad for currentUnitId.
        if (showPending) { //after showing the existing video
            return;
        }

        // With the configuration cached, initAndLoad is posted to run later on the main thread
        // rather than inside the caller's synchronized block.
        if (loadInfo != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initAndLoad(unitId);
                }
            });
            return;
        }

        // get video load info from server
        Executor<VideoLoadInfo> executor = SessionManager.getApi().fetchVideoInfo();

        // Each failure branch ends the round through notifyLoadFailed: 401 gives INITIALIZE_ERROR,
        // any other unsuccessful code or an empty body gives INTERNAL_ERROR, and a transport
        // failure gives NETWORK_ERROR.
        SessionManager.getInstance().executeWhenReady(executor, new Callback<VideoLoadInfo>() {
            @Override
            public void onResponse(Executor<VideoLoadInfo> executor, Response<VideoLoadInfo> response) {
                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    Logger.debug("Initialize failed.");
                    notifyLoadFailed(unitId, AdiscopeError.INITIALIZE_ERROR, "getVideoInfoV3 - response.code() == 401");
                    return;
                }
                if (!response.isSuccessful()) {
                    Logger.debug("Server response failed.");
                    notifyLoadFailed(unitId, AdiscopeError.INTERNAL_ERROR, "getVideoInfoV3 - !response.isSuccessful()");
                    return;
                }

                VideoLoadInfo videoLoadInfo = response.body();
                if (videoLoadInfo == null) {
                    Logger.debug("Response body is empty");
                    notifyLoadFailed(unitId, AdiscopeError.INTERNAL_ERROR, "getVideoInfoV3 - response.body() == null");
                    return;
                }
                loadInfo = videoLoadInfo;
                // The server's timeout replaces the default and is applied when initAndLoad
                // schedules loadTimeoutTask.
                loadTimeoutSeconds = loadInfo.getRvLoadTimeoutSecond();

                if (loadInfo.getNetworks().isEmpty()) {
                    notifyLoadFailed(unitId, AdiscopeError.SERVER_SETTING_ERROR, "getVideoInfoV3 - videoLoadInfo.getNetworks().isEmpty()");
                    // An empty configuration is discarded so the next load fetches it again
                    // instead of reusing it.
                    loadInfo = null;
                    return;
                }

                initAndLoad(unitId);
            }

            @Override
            public void onFailure(Executor<VideoLoadInfo> executor, Throwable t) {
                Logger.debug("Fail to query VideoInfo");
                notifyLoadFailed(unitId, AdiscopeError.NETWORK_ERROR, "getVideoInfoV3 - onFailure");
            }
        });
    }


    /**
     * Checks if an ad exists for a specified position and returns is a boolean value.
     */
    @Override
    public boolean isLoaded(String unitId) {
        synchronized (lock) {
            // True only for the exact unit id of the last load after it succeeded; an empty or
            // null id is always false. Example: after load("A") succeeds, isLoaded("A") is true
            // and isLoaded("B") is false.
            if (loaded && !TextUtils.isEmpty(unitId) && unitId.equals(currentUnitId)) {
                Logger.info("input.isLoaded : " + unitId + " : true");
                return true;
            } else {
                Logger.info("input.isLoaded : " + unitId + " : false");
                return false;
            }
        }
    }

    /**
     * Shows an ad for a specified position. (Unit ID is known)
     */
    @Override
    public boolean show() {
        Logger.info("input.show");
        synchronized (lock) {
            // Returns false only when a show is already active; every other path returns true and
            // reports problems through onRewardedVideoAdFailedToShow.
            if (showActive) {
                return false;
            }

            // There is no unit id parameter, so the unit of the most recent load is the one shown.
            final String unitId = currentUnitId;
            if (!loaded) {
                notifyShowFailed(unitId, AdiscopeError.INTERNAL_ERROR, "show - !loaded");
                return true;
            }

            showPending = true; // true from show until the ad opens or fails
            showActive = true; // true until the ad is closed or fails
            // The loaded ad counts as consumed at once, so a new load is needed before the next
            // show even if this one fails.
            loaded = false;
            // Drops networks left from an earlier show so that their late load results cannot
            // start this one.
            waitingNetworks.clear();

            if (TextUtils.isEmpty(unitId)) {
                notifyShowFailed(unitId, AdiscopeError.INVALID_REQUEST, "show - TextUtils.isEmpty(unitId)");
                return true;
            }

            String fullUserId = CoreManager.getInstance().getEncodedFullUserId(unitId);
            // The show info request carries the child flag and the encoded full user id for this
            // unit.
            Executor<VideoShowInfo> executor = SessionManager.getApi().fetchVideoShowInfo(unitId, CoreManager.getInstance().getChildYN(), fullUserId);

            SessionManager.getInstance().executeWhenReady(executor, new Callback<VideoShowInfo>() {
                @Override
                public void onResponse(Executor<VideoShowInfo> executor, Response<VideoShowInfo> response) {
                    if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        Logger.debug("Initialize failed.");
                        notifyShowFailed(unitId, AdiscopeError.INITIALIZE_ERROR, "getVideoShowInfo - response.code() == 401");
                        return;
                    }
                    if (!response.isSuccessful()) {
                        Logger.debug("Server response failed.");
                        notifyShowFailed(unitId, AdiscopeError.INTERNAL_ERROR, "getVideoShowInfo - !response.isSuccessful()");
                        return;
                    }

                    VideoShowInfo videoShowInfo = response.body();
                    if (videoShowInfo == null) {
                        Logger.debug("Response body is empty");
                        notifyShowFailed(unitId, AdiscopeError.INTERNAL_ERROR, "getVideoShowInfo - response.body() == null");
                        return;
                    }
                    // Stored before the checks so that showVideo, reward handling and failure
                    // fallback can find it by unit id.
                    showInfos.put(unitId, videoShowInfo);

                    // Checks run in order: inactive or not live gives SERVER_SETTING_ERROR, a time
                    // limit gives TIME_LIMIT, and an empty network list gives NO_FILL.
                    if (!videoShowInfo.isActive()) {
                        notifyShowFailed(unitId, AdiscopeError.SERVER_SETTING_ERROR, "getVideoShowInfo - !videoShowInfo.isActive()");
                        return;
                    }
                    if (!videoShowInfo.isLive()) {
                        notifyShowFailed(unitId, AdiscopeError.SERVER_SETTING_ERROR, "getVideoShowInfo - !videoShowInfo.isLive()");
                        return;
                    }
                    if (videoShowInfo.isTimeLimited()) {
                        notifyShowFailed(unitId, AdiscopeError.TIME_LIMIT, "getVideoShowInfo - videoShowInfo.isTimeLimited()");
                        return;
                    }
                    if (videoShowInfo.getNetworks().isEmpty()) {
                        notifyShowFailed(unitId, AdiscopeError.NO_FILL, "getVideoShowInfo - videoShowInfo.getNetworks().isEmpty()");
                        return;
                    }

                    // check permission
                    Set<String> permissions = new HashSet<>();
                    // Gathers the permissions required by the initialized adapters of the listed
                    // networks; networks without an adapter add nothing, and a permission two
                    // adapters share is held once.
                    for (VideoShowInfo.NetworkMeta meta : videoShowInfo.getNetworks()) {
                        if (adaptersByName.containsKey(meta.getName())) {
                            MediationRewardedVideoAdAdapter adapter = adaptersByName.get(meta.getName());
                            Collections.addAll(permissions, adapter.getRequiredPermissions());
                        }
                    }
                    if (permissions.isEmpty()) {
                        showVideo(unitId);
                    } else {
                        String[] permissionArray = new String[permissions.size()];
                        permissionArray = permissions.toArray(permissionArray);
                        // When every permission is already granted the video shows at once;
                        // otherwise PermissionMgmtActivity is started and the show resumes from
                        // its broadcast.
                        if (PermissionChecker.hasPermissions(activity, permissionArray)) {
                            showVideo(unitId);
                        } else {
                            ArrayList<String> permissionList = new ArrayList<>(permissions);
                            requestPermissions(unitId, permissionList);
                        }
                    }
                }

                @Override
                public void onFailure(Executor<VideoShowInfo> executor, Throwable t) {
                    Logger.debug("Fail to query VideoShowInfo");
                    notifyShowFailed(unitId, AdiscopeError.NETWORK_ERROR, "getVideoShowInfo - onFailure");
                }
            });
        }

        return true;
    }

    /**
     * Registers a one-shot receiver for the action named after OfferwallAdImpl's class, then
     * starts PermissionMgmtActivity with the list under "Permission". The receiver unregisters
     * itself and calls showVideo whatever was granted, and showVideo then skips adapters still
     * missing permissions.
     */
    private void requestPermissions(final String unitId, ArrayList<String> permissions) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(OfferwallAdImpl.class.getName());
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (activity == null) {
                    Logger.debug("activity is null in requestPermission");
                    return;
                }
                activity.unregisterReceiver(this);
                showVideo(unitId);
            }
        };
        activity.registerReceiver(receiver, filter);
        Intent intent = new Intent(activity, PermissionMgmtActivity.class);
        intent.putStringArrayListExtra("Permission", permissions);
        // Request code 0; the receiver above, not an activity result, resumes the show.
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Walks the show list in server order and plays the first network whose adapter reports loaded
     * for this unit and holds its permissions. Networks not yet loaded but still pending are
     * collected for a later retry. Example: with [X, Y, Z], X pending, Y loaded but lacking a
     * permission, and Z neither loaded nor pending, the show waits on X.
     */
    private void showVideo(String unitId) {
        VideoShowInfo videoShowInfo = showInfos.get(unitId);
        // Null only when no show info is stored for the unit.
        if (videoShowInfo == null) {
            notifyShowFailed(unitId, AdiscopeError.NO_FILL, "showVideoUsingCheckPermission - videoShowInfo == null");
            return;
        }

        Set<String> waitForLoadResultAdapters = new HashSet<>();
        for (VideoShowInfo.NetworkMeta meta : videoShowInfo.getNetworks()) {
            if (!adaptersByName.containsKey(meta.getName())) {
                continue;
            }
            // Adapter parameters are rebuilt for each network from the show info's server
            // parameters.
            Bundle params = new Bundle();
            for (Map.Entry<String, String> param : meta.getServerParameters().entrySet()) {
                params.putString(param.getKey(), param.getValue());
            }
            MediationRewardedVideoAdAdapter adapter = adaptersByName.get(meta.getName());
            // 현재 loaded 된 광고 리스트에서 찾기
            if (adapter.isLoaded(unitId, params)) {
                if (PermissionChecker.hasPermissions(activity, adapter.getRequiredPermissions())) {
                    Logger.debug("showVideo : " + adapter.getName());
                    // The current meta is replaced before playing so that the open, reward and
                    // close callbacks use this network's instance name and reward mode.
                    currentNetworkMetas.clear();
                    currentNetworkMetas.add(meta);
                    // The guid from the show info is passed before showVideo so the adapter has it
                    // for this view.
                    adapter.setGuidForUserId(videoShowInfo.getGuid());
                    adapter.showVideo(unitId, params);
                    return;
                } else {
                    Logger.debug("skip (because of permission) : " + meta.getName());
                }
            } else {
                if (pendingNetworks.contains(adapter.getName())) {
                    waitForLoadResultAdapters.add(adapter.getName());
                } else {
                    Logger.debug("skip (because of failed to load) : " + meta.getName());
                }
            }
        }

        if (waitForLoadResultAdapters.size() > 0) {
            // checkWaitingForLoading finishes the show as these networks answer; with none
            // collected the show fails with NO_FILL.
            waitingNetworks = waitForLoadResultAdapters; // show when loading has done
        } else {
            notifyShowFailed(unitId, AdiscopeError.NO_FILL, "showVideoUsingCheckPermission - no exist");
        }
    }

    /**
     * Called after every adapter load result. A waited-on network is removed and, while the show
     * is still pending, its show entry is matched by name ignoring case and played if loaded and
     * permitted. When the last waited network answers without playing, NO_FILL is reported.
     * Example: waiting {X, Y}, X fails leaving {Y}; Y loads and plays, or fails and empties the
     * set, giving NO_FILL.
     */
    private void checkWaitingForLoading(MediationRewardedVideoAdAdapter loadedAdapter) {
        synchronized (lock) {
            if (waitingNetworks.contains(loadedAdapter.getName())) {
                waitingNetworks.remove(loadedAdapter.getName());
                // Once the show has opened or failed, the name is still removed but nothing else
                // happens.
                if (!showPending)
                    return;

                VideoShowInfo videoShowInfo = showInfos.get(currentUnitId);
                if (videoShowInfo != null) {
                    for (VideoShowInfo.NetworkMeta meta : videoShowInfo.getNetworks()) {
                        if (meta.getName().equalsIgnoreCase(loadedAdapter.getName())) {
                            Bundle params = new Bundle();
                            for (Map.Entry<String, String> param : meta.getServerParameters().entrySet()) {
                                params.putString(param.getKey(), param.getValue());
                            }
                            // loaded videos list contains the requested adapter
                            if (loadedAdapter.isLoaded(currentUnitId, params)) {
                                if (PermissionChecker.hasPermissions(activity, loadedAdapter.getRequiredPermissions())) {
                                    currentNetworkMetas.clear();
                                    currentNetworkMetas.add(meta);
                                    loadedAdapter.setGuidForUserId(videoShowInfo.getGuid());
                                    loadedAdapter.showVideo(currentUnitId, params);
                                    // Emptied so that later answers from the other waited networks
                                    // are ignored.
                                    waitingNetworks.clear();
                                    return;
                                } else {
                                    Logger.debug("skip (because of permission) : " + meta.getName());
                                }
                            } else {
                                Logger.debug("skip (because of failed to load) : " + meta.getName());
                            }
                        }
                    }
                }
                if (waitingNetworks.size() == 0) {
                    notifyShowFailed(currentUnitId, AdiscopeError.NO_FILL, "checkWaitingForLoading - waitForLoadResultAdapters.size() == 0");
                }
            }
        }
    }

    /**
     * Sets up an ad listener.
     */
    @Override
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        Logger.info("input.setRewardedVideoAdListener");
        synchronized (lock) {
            this.listener = listener;
        }
    }

    // Init & Load
    // ==========================================================================================================

    private void initAndLoad(final String unitId) {
        // Requires loadInfo. On the first run for a configuration, it loads each valid network's
        // adapter class by name, initializes it with this manager as listener, keeps those that
        // report initialized and removes the rest from the configuration. It then selects networks
        // for the unit, arms the timeout and asks the adapters to load.
        if (loadInfo == null) {
            return;
        }

        // Each round starts with no pending networks; names are added only after both selection
        // checks pass.
        pendingNetworks.clear();
        // Initialization runs once per configuration; setInitialize(true) below stops later loads
        // from repeating it.
        if (!loadInfo.isInitialize()) {
            Set<String> networksToRemove = new HashSet<>();

            Map<String, VideoLoadInfo.NetworkMeta> networkMetas = loadInfo.getValidNetworkMetas();
            for (String networkName : networkMetas.keySet()) {
                VideoLoadInfo.NetworkMeta networkMeta = networkMetas.get(networkName);
                // merge server parameters and client parameters
                Bundle serverParams = new Bundle();
                for (Map.Entry<String, String> param : networkMeta.getServerParameters().entrySet()) {
                    serverParams.putString(param.getKey(), param.getValue());
                }

                try {
                    // The unit id of the first load is passed at initialization, which is empty
                    // when that load was loadAll.
                    serverParams.putString(unitIdKey, unitId);
                    // The adapter class is resolved from the network name; any failure to resolve,
                    // check or initialize it falls into the catches below.
                    MediationRewardedVideoAdAdapter adapter = (MediationRewardedVideoAdAdapter) AdapterLoader.loadAdapter(getClass().getClassLoader(), networkName);
                    adapter.initialize(activity,
                            CoreManager.getInstance().getUserIdWithKey(),
                            RewardedVideoAdManager.this,
                            serverParams);

                    // An adapter is kept only if it reports initialized as soon as initialize
                    // returns.
                    if (adapter.isInitialized()) {
                        adaptersByName.put(networkName, adapter);
                    } else {
                        networksToRemove.add(networkName);
                        Logger.info("failed to initialize : " + adapter.getName());
                    }
                } catch (VersionChecker.InvalidVersionException e) {
                    networksToRemove.add(networkName);
                    Logger.error(
                            "Adiscope adapter version invalid : "
                                    + networkName + ", exception : " + e.getLocalizedMessage());
                } catch (ClassNotFoundException e) {
                    networksToRemove.add(networkName);
                    Logger.info(
                            "Adiscope adapter not found : "
                                    + networkName + ", exception : " + e.getLocalizedMessage());
                } catch (Throwable throwable) {
                    networksToRemove.add(networkName);
                    Logger.info(
                            "Adiscope adapter load failed : "
                                    + networkName + ", Throwable : " + throwable.getLocalizedMessage());
                }
            }

            // remove failed adapters
            for (String networkName : networksToRemove) {
                // Removal is held back until the loop over networkMetas has finished.
                loadInfo.removeInvalidNetwork(networkName);
            }

            loadInfo.setInitialize(true);
        }

        Set<String> networksToLoad = null;

        // An empty unit id selects every initialized adapter; a known unit selects the "network"
        // value of each of its instances; an unknown unit leaves null, which gives
        // INVALID_REQUEST. Example: instances a1→X, a2→X, a3→Y give {X, Y}.
        if (unitId.isEmpty()) {
            networksToLoad = adaptersByName.keySet();
        } else if (loadInfo.getUnitInfo().containsKey(unitId)) {
            for (Map.Entry<String, Map<String, String>> unitInfo : loadInfo.getUnitInfo().get(unitId).entrySet()) {
                if (networksToLoad == null) {
                    networksToLoad = new HashSet<>();
                }
                networksToLoad.add(unitInfo.getValue().get("network"));
            }
        }

        if (networksToLoad == null) {
            notifyLoadFailed(unitId, AdiscopeError.INVALID_REQUEST, "initAndLoad - networksToLoad == null");
            return;
        }

        // The unit path only creates the set when adding to it, so an empty set arises only for
        // loadAll with no initialized adapter.
        if (networksToLoad.isEmpty()) {
            notifyLoadFailed(unitId, AdiscopeError.NO_FILL, "initAndLoad - networksToLoad.isEmpty()");
            return;
        }

        Logger.debug("networksToLoad : " + networksToLoad);

        // schedule timeout
        handler.removeCallbacks(loadTimeoutTask);
        handler.postDelayed(loadTimeoutTask, loadTimeoutSeconds * 1000);

        // Pending entries are network names, so several instances of one network count once.
        pendingNetworks.addAll(networksToLoad);

        if (TextUtils.isEmpty(unitId)) {
            // For loadAll every unit's instances are loaded, each with the empty unit id.
            for (String key : loadInfo.getUnitInfo().keySet()) {
                loadNetworks(loadInfo.getUnitInfo().get(key), unitId);
            }
        } else {
            loadNetworks(loadInfo.getUnitInfo().get(unitId), unitId);
        }

    }

    private void loadNetworks(Map<String, Map<String, String>> unitInfoMap, String unitId) {
        // For each named instance it builds a Bundle from the instance's config plus the child
        // flag and unit id, then calls loadAd on the adapter for its "network". Empty instance
        // names and networks without an initialized adapter are skipped, and one adapter may get
        // several loadAd calls, one per instance.
        for (String instanceName : unitInfoMap.keySet()) {
            if (instanceName.isEmpty()) {
                continue;
            }

            Bundle serverParams = new Bundle();
            for (Map.Entry<String, String> param : unitInfoMap.get(instanceName).entrySet()) {
                serverParams.putString(param.getKey(), param.getValue());
            }
            serverParams.putString("child_yn", CoreManager.getInstance().getChildYN());
            serverParams.putString(unitIdKey, unitId);

            Map<String, String> info = unitInfoMap.get(instanceName);
            if (info != null && info.containsKey("network")) {
                String networkName = info.get("network");

                if (adaptersByName.containsKey(networkName)) {
                    MediationRewardedVideoAdAdapter adapter = adaptersByName.get(networkName);
                    adapter.loadAd(serverParams);
                }
            }

        }


    }

    /**
     * Reports NO_FILL for currentUnitId only while the round is unresolved, so a round that
     * already loaded or failed is not affected.
     */
    private Runnable loadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (loading && awaitingLoad) {
                notifyLoadFailed(currentUnitId, AdiscopeError.NO_FILL, "clientTimeout:" + loadTimeoutSeconds);
            }
        }
    };

    // callbacks
    // ==========================================================================================================

    @Override
    public void onInitializationSucceeded(MediationRewardedVideoAdAdapter adapter) {
        Logger.debug("onInitializationSucceeded: " + adapter.getName());
    }

    @Override
    public void onInitializationFailed(MediationRewardedVideoAdAdapter adapter, AdiscopeError error) {
        // Only tracked as an rvNetworkLoad event with result 0; the adapter maps are left as they
        // are.
        Logger.warn("onInitializationFailed: " + adapter.getName() + ", error: " + error);

        Bundle params = new Bundle();
        params.putString("network", adapter.getName());
        params.putString("networkVersion", adapter.getVersionName());
        params.putInt("result", 0);
        params.putString("desc", "onInitializationFailed:" + error.toString());

        EventTracker.getInstance().sendEvent("rvNetworkLoad", params);
    }

    @Override
    public void onAdLoaded(MediationRewardedVideoAdAdapter adapter) {
        // Sends rvNetworkLoad with result 1, reports success for the round if this network was
        // pending, then retries a waiting show.
        Logger.debug("onAdLoaded: " + adapter.getName());

        Bundle params = new Bundle();
        params.putString("network", adapter.getName());
        params.putString("networkVersion", adapter.getVersionName());
        params.putInt("result", 1);
        params.putString("desc", "");

        EventTracker.getInstance().sendEvent("rvNetworkLoad", params);

        // ignore if this network is not configured for loading
        if (awaitingLoad && pendingNetworks.contains(adapter.getName())) {
            notifyLoaded();
        }
        // Removal happens in every case, before a show waiting on this network is retried.
        pendingNetworks.remove(adapter.getName());
        checkWaitingForLoading(adapter);
    }

    @Override
    public void onAdFailedToLoad(MediationRewardedVideoAdAdapter adapter, AdiscopeError error, String desc) {
        Logger.debug("onAdFailedToLoad: " + adapter.getName() + ", error: " + error + ", desc: " + desc);

        Bundle params = new Bundle();
        params.putString("network", adapter.getName());
        params.putString("networkVersion", adapter.getVersionName());
        params.putInt("result", 0);
        params.putString("desc", (desc != null) ? desc : "");

        EventTracker.getInstance().sendEvent("rvNetworkLoad", params);

        // ignore if this network is not configured for loading
        if (loading && (pendingNetworks.size() == 1 && pendingNetworks.contains(adapter.getName()))) {
            notifyLoadFailed(currentUnitId, AdiscopeError.NO_FILL, "onAdFailedToLoad:desc:" + desc);
        }
        pendingNetworks.remove(adapter.getName());
        checkWaitingForLoading(adapter);
    }

    @Override
    public void onAdOpened(String unitId, MediationRewardedVideoAdAdapter adapter) {
        // Sends a rewardedVideoView event with the current meta's instance name, then
        // notifyOpened, which may start a deferred load.
        Logger.debug("onAdOpened: " + unitId + ", " + adapter.getName());

        String instanceName = "";
        VideoShowInfo.NetworkMeta networkMeta = currentNetworkMetas.peek();
        if (networkMeta != null) {
            instanceName = networkMeta.getInstanceName();
        }
        Bundle params = new Bundle();
        params.putString("unitId", unitId.toUpperCase());
        params.putString("network", adapter.getName());
        params.putString("networkVersion", adapter.getVersionName());
        params.putString("userId", CoreManager.getInstance().getEncodedUserId());
        params.putString("instanceName", instanceName);

        EventTracker.getInstance().sendEvent("rewardedVideoView", params);
        notifyOpened(unitId);
    }

    @Override
    public void onAdClosed(String unitId, MediationRewardedVideoAdAdapter adapter) {
        // Posts view stats before notifyClosed clears showActive and lets show be called again.
        Logger.debug("onAdClosed: " + unitId + ", " + adapter.getName());
        postViewStats(unitId, adapter.getName());
        notifyClosed(unitId);
    }

    @Override
    public void onRewarded(String unitId, MediationRewardedVideoAdAdapter adapter, RewardItem rewardItem) {
        // The adapter's reward item is only logged; the reward type and amount come from the
        // stored show info. Nothing is reported when no network is currently being shown.
        Logger.debug("onRewarded: " + unitId + ", " + adapter.getName() + ", RewardItem: " + rewardItem.toString());
        VideoShowInfo.NetworkMeta networkMeta = currentNetworkMetas.peek();
        if (networkMeta == null) {
            return;
        }
        String instanceName = networkMeta.getInstanceName();
        RewardItem item = createRewardItem(unitId);

        Bundle params = new Bundle();
        params.putString("unitId", unitId.toUpperCase());
        params.putString("network", adapter.getName());
        params.putString("networkVersion", adapter.getVersionName());
        params.putString("rewardUnit", item.getType());
        params.putLong("rewardAmount", item.getAmount());
        params.putString("userId", CoreManager.getInstance().getEncodedUserId());
        params.putString("instanceName", instanceName);

        EventTracker.getInstance().sendEvent("rewardedVideoRewarded", params);


        notifyRewarded(unitId, item);
        if (showInfos.containsKey(unitId)) {
            // For client-reward networks the reward is also claimed from the server with the show
            // info's token and guid.
            if (networkMeta.isClientReward()) {
                VideoShowInfo videoShowInfo = showInfos.get(unitId);
                sendClientSideReward(unitId, networkMeta.getName(), videoShowInfo.getToken(), videoShowInfo.getGuid(), instanceName);
            }
        }
    }

    @Override
    public void onAdFailedToShow(String unitId, MediationRewardedVideoAdAdapter adapter, AdiscopeError error, String desc) {
        // check if there's other networks
        if (showInfos.get(unitId).getNetworks().size() > 0) {
            if (!currentNetworkMetas.isEmpty()) {
                // remove failed network's model
                if (showInfos.get(unitId).getNetworks().remove(currentNetworkMetas.peek())) {
                    // show next network ad
                    showVideo(unitId);
                    return;
                }
            }
        }
        String instanceName = "";
        VideoShowInfo.NetworkMeta networkMeta = currentNetworkMetas.peek();
        if (networkMeta != null) {
            instanceName = networkMeta.getInstanceName();
        }
        // Log
        if (unitId != null && adapter != null && error != null) {
            Logger.debug("onAdFailedToShow: " + unitId + ", " + adapter.getName() + ", error: " + error);
            Bundle params = new Bundle();
            params.putString("unitId", unitId.toUpperCase());
            params.putString("network", adapter.getName());
            params.putString("networkVersion", adapter.getVersionName());
            params.putInt("errorCode", error.getCode());
            params.putString("userId", CoreManager.getInstance().getEncodedUserId());
            params.putString("desc", (desc != null) ? desc : "");
            params.putString("instanceName", instanceName);

            EventTracker.getInstance().sendEvent("rewardedVideoFailToShow", params);
        }

        notifyShowFailed(unitId, error, "onAdFailedToShow:desc:" + desc);
        if (!currentNetworkMetas.isEmpty()) {
            currentNetworkMetas.poll();
        }
    }


    // notifications
    // ==========================================================================================================

    private void notifyLoaded() {
        // Flags are set before posting, so isLoaded is true before the listener runs; the listener
        // is read when posting.
        awaitingLoad = false;
        loading = false;
        loaded = true;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.info("output.onRewardedVideoAdLoaded");
                    listener.onRewardedVideoAdLoaded();
                }
            });
        }
    }

    private void notifyLoadFailed(final String unitId, final AdiscopeError error, final String desc) {
        // Only the round flags are cleared; loaded is left unchanged. The rvLoadFail event is sent
        // from inside the posted task, so it is skipped when no listener is set.
        awaitingLoad = false;
        loading = false;

        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.info("output.onRewardedVideoAdFailedToLoad : " + error + ", desc : " + desc);
                    listener.onRewardedVideoAdFailedToLoad(error);

                    Bundle params = new Bundle();
                    params.putString("unitId", (unitId != null) ? unitId.toUpperCase() : "");
                    params.putInt("errorCode", error.getCode());
                    params.putString("desc", desc);

                    EventTracker.getInstance().sendEvent("rvLoadFail", params);
                }
            });
        }

    }

    private void notifyOpened(final String unitId) {
        // The show has opened, so a load recorded while it was pending now starts for
        // currentUnitId.
        showPending = false;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.info("output.onRewardedVideoAdOpened : " + unitId);
                    listener.onRewardedVideoAdOpened(unitId);
                }
            });
        }
        // load next ad
        if (loading) {
            initAndLoad(currentUnitId);
        }
    }

    private void notifyClosed(final String unitId) {
        // Clearing showActive lets show be called again.
        showActive = false;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.info("output.onRewardedVideoAdClosed : " + unitId);
                    listener.onRewardedVideoAdClosed(unitId);

                }
            });
        }

    }

    private void notifyRewarded(final String unitId, final RewardItem rewardItem) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.info("output.onRewarded : " + unitId + ((rewardItem != null) ? (", " + rewardItem.getType() + ", " + rewardItem.getAmount()) : ""));
                    listener.onRewarded(unitId, rewardItem);
                }
            });
        }
    }

    private void notifyShowFailed(final String unitId, final AdiscopeError error, final String desc) {
        // A load deferred while the show was pending is started after the failure is posted.
        boolean deferredLoad = loading && showPending;
        showPending = false;
        showActive = false;

        // A null unit id becomes empty so the listener gets a value and the event can uppercase
        // it.
        final String finalUnitId = (unitId != null) ? unitId : "";
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.info("output.onRewardedVideoAdFailedToShow : " + finalUnitId + ", " + error);
                    listener.onRewardedVideoAdFailedToShow(finalUnitId, error);

                    Bundle params = new Bundle();
                    params.putString("unitId", finalUnitId.toUpperCase());
                    params.putInt("errorCode", error.getCode());
                    params.putString("desc", desc);

                    EventTracker.getInstance().sendEvent("rvShowFail", params);
                }
            });
        }
        if (deferredLoad) {
            initAndLoad(currentUnitId);
        }
    }

    // helpers
    // ==========================================================================================================

    private RewardItem createRewardItem(String unitId) {
        // The type and amount are read once from the stored show info and captured by the returned
        // item.
        final VideoShowInfo videoShowInfo = showInfos.get(unitId);
        final String rewardUnit = videoShowInfo.getRewardUnit();
        final long rewardAmount = videoShowInfo.getRewardAmount();

        return new RewardItem() {
            @Override
            public String getType() {
                return rewardUnit;
            }

            @Override
            public long getAmount() {
                return rewardAmount;
            }
        };
    }

    private void postViewStats(String unitId, String network) {
        // Reports a view to the server with the current meta's instance name and ignores the
        // result. A missing current meta surfaces as a NullPointerException, which is logged
        // instead of thrown.
        try {
            VideoShowInfo.NetworkMeta networkMeta = currentNetworkMetas.peek();
            String fullUserId = CoreManager.getInstance().getEncodedFullUserId(unitId);
            final Executor<Void> executor = SessionManager.getApi().trackVideoView(unitId,
                    network,
                    networkMeta.getInstanceName(),
                    fullUserId);

            SessionManager.getInstance().executeWhenReady(executor, new Callback<Void>() {
                @Override
                public void onResponse(Executor<Void> executor, Response<Void> response) {

                }

                @Override
                public void onFailure(Executor<Void> executor, Throwable t) {

                }
            });
        } catch (NullPointerException e) {
            Logger.error("postVideoStatsView params not found exception : " + e);
        }

    }

    private void sendClientSideReward(final String unitId,
                                      final String name,
                                      final String token,
                                      final String guid,
                                      final String instanceName) {
        // On an unsuccessful response or a transport failure the claim is handed to
        // requestVideoReward instead.
        final Executor<Void> executor = SessionManager.getApi().claimVideoReward(unitId, name, instanceName, token, guid);

        SessionManager.getInstance().executeWhenReady(executor, new Callback<Void>() {
            @Override
            public void onResponse(Executor<Void> executor, Response<Void> response) {
                if (!response.isSuccessful()) {
                    Logger.debug("Fail to sendClientSideReward. response.code() : " + response.code());
                    requestVideoReward(unitId, name, token, guid,instanceName);
                }
            }

            @Override
            public void onFailure(Executor<Void> executor, Throwable t) {
                Logger.debug("Fail to sendClientSideReward. Throwable : " + t);
                requestVideoReward(unitId, name, token, guid,instanceName);
            }
        });
    }

    private void requestVideoReward(String unitId,
                                    String name,
                                    String token,
                                    String guid,
                                    String instanceName) {
        // Passes the claim details as a Bundle to SdkContextManager's "requestVideoReward" event;
        // the guid goes under "userId".
        Bundle extras = new Bundle();
        extras.putString("unitId", unitId);
        extras.putString("network", name);
        extras.putString("instanceName", instanceName);
        extras.putString("videoToken", token);
        extras.putString("userId", guid);
        SdkContextManager.getInstance().handleEvent("requestVideoReward", extras);
    }

    private void destroyAdapters() {
        // Calls onDestroy on each initialized adapter; the adapter maps and loadInfo are kept.
        for (MediationRewardedVideoAdAdapter adapter : adaptersByName.values()) {
            adapter.onDestroy();
        }
    }

    /**
     * Only onActivityDestroyed does any work.
     */
    private final Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == null || RewardedVideoAdManager.this.activity == null) {
                return;
            }
            try {
                // Class names are compared, so destroying any instance of the same activity class,
                // not only the one passed in, destroys the adapters.
                if (activity.getClass().getName().equals(RewardedVideoAdManager.this.activity.getClass().getName())) {
                    destroyAdapters();
                }
            } catch (Throwable e) {
                // A Throwable from an adapter is logged so that lifecycle dispatch goes on.
                Logger.error("Error occurred when call adapter.onDestroy : " + e);
            }
        }
    };


}
