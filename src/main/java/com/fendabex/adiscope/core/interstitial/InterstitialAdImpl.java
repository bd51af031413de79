/*
 * Runs the interstitial ad flow for the app and, as the listener handed to every adapter, receives
 * the adapters' results. load fetches the unit's settings from the server, loads and initializes
 * each network's adapter once and caches it, then asks every usable adapter to load. The first
 * success marks the ad as loaded, while a failure is reported only when the last pending network
 * fails. show hands the ad to the first adapter, in server order, that holds it. The loading,
 * loaded and showing flags, the current unit id and the pending network set tie these steps
 * together, and every listener callback is posted to the activity's main thread.
 */
package com.fendabex.adiscope.core.interstitial;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.AdapterLoader;
import com.fendabex.adiscope.core.CoreManager;
import com.fendabex.adiscope.core.event.EventTracker;
import com.fendabex.adiscope.core.log.Logger;
import com.fendabex.adiscope.core.model.InterstitialInfo;
import com.fendabex.adiscope.core.network.SessionManager;
import com.fendabex.adiscope.interstitial.InterstitialAd;
import com.fendabex.adiscope.interstitial.InterstitialAdListener;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdAdapter;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdListener;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InterstitialAdImpl implements InterstitialAd, MediationInterstitialAdListener {

    /**
     * A null value marks a network whose adapter did not initialize, so later loads skip it; a
     * failed class load or version check stores nothing, so the next load tries that network
     * again.
     */
    private final Map<String, MediationInterstitialAdAdapter> adapters = new HashMap<>();
    private final Activity activity;
    /**
     * Bound to the activity's main looper; the listener callbacks and the adapter lookup in show
     * run on it.
     */
    private final Handler handler;

    private InterstitialAdListener listener;
    private boolean loading;
    /**
     * Networks asked to load in the current load that have not answered yet.
     */
    private final Set<String> pendingNetworks = new HashSet<>();
    /**
     * Set only by notifyLoadSucceeded and cleared by each load and each show, so a loaded ad can
     * be shown only once.
     */
    private boolean loaded;
    /**
     * True from the moment a show starts until notifyClosed or notifyShowFailed; load is refused
     * during that time.
     */
    private boolean showing;
    /**
     * Unit of the latest load; isLoaded, show and the adapter callbacks go by it.
     */
    private String currentUnitId = null;

    public InterstitialAdImpl(final Activity activity) {
        this.activity = activity;
        this.handler = new Handler(activity.getMainLooper());
    }

    /**
     * Settings from the latest successful server response; show walks through its networks.
     */
    InterstitialInfo interstitialInfo;
    @Override
    public synchronized void load(final String unitId) {
        Logger.debug("input.interstitial.load");
        if (this.loading) {
            notifyLoadFailed(unitId, AdiscopeError.INTERNAL_ERROR,
                    "Load api called while performing an load process");
            // Only this call is refused: the running load goes on.
            this.loading = true;
            return;
        }
        // Refused while showing: show has already cleared loaded, and the listener gets
        // INTERNAL_ERROR.
        if (this.showing) {
            notifyLoadFailed(unitId, AdiscopeError.INTERNAL_ERROR,
                    "cannot load. because interstitial is showing now");
            return;
        }
        // A new load drops any ad loaded earlier, even one for another unit, until this load
        // succeeds.
        this.loaded = false;
        this.loading = true;
        this.currentUnitId = unitId;

        this.pendingNetworks.clear();

        // The URL-encoded "encodedUser|appKey|unit[|tag]" string from CoreManager, sent with the
        // settings request.
        String userId = CoreManager.getInstance().getEncodedFullUserId(unitId);

        final Executor<InterstitialInfo> getIntersitialInfo = SessionManager.getApi().fetchInterstitialInfo(unitId, CoreManager.getInstance().getChildYN(), userId);
        SessionManager.getInstance().executeWhenReady(getIntersitialInfo, new Callback<InterstitialInfo>() {
            @Override
            public void onResponse(Executor<InterstitialInfo> call, Response<InterstitialInfo> response) {
                // Checked before isSuccessful so that a 401 is reported as INITIALIZE_ERROR rather
                // than the general INTERNAL_ERROR below.
                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    Logger.info("Initialize failed.");
                    notifyLoadFailed(unitId, AdiscopeError.INITIALIZE_ERROR, "getIntersitialInfo - response.code() == 401");
                    return;
                }

                if (!response.isSuccessful()) {
                    Logger.info("Server response failed.");
                    notifyLoadFailed(unitId, AdiscopeError.INTERNAL_ERROR, "getIntersitialInfo - !response.isSuccessful()");
                    return;
                }

                if(response.body() == null) {
                    Logger.info("Response body is empty");
                    notifyLoadFailed(unitId, AdiscopeError.INTERNAL_ERROR, "getIntersitialInfo - response.body() == null");
                    return;
                }

                interstitialInfo = response.body();
                // An inactive or not-live unit is reported as a server setting error, and an empty
                // network list as NO_FILL.
                if (!interstitialInfo.isActive()) {
                    notifyLoadFailed(unitId, AdiscopeError.SERVER_SETTING_ERROR,"getIntersitialInfo - !interstitialInfo.isActive()");
                    return;
                }

                if (!interstitialInfo.isLive()) {
                    notifyLoadFailed(unitId, AdiscopeError.SERVER_SETTING_ERROR,"getIntersitialInfo - !interstitialInfo.isLive()");
                    return;
                }

                if (interstitialInfo.getNetworks().isEmpty()) {
                    notifyLoadFailed(unitId, AdiscopeError.NO_FILL,"getIntersitialInfo - interstitialInfo.getNetworks().isEmpty()");
                    return;
                }

                // Adapters are asked to load only once every usable network is pending, so one that
                // fails synchronously does not end the load before the others are asked.
                List<MediationInterstitialAdAdapter> loadAdapters = new ArrayList<>();
                List<Bundle> loadParams = new ArrayList<>();
                for (InterstitialInfo.NetworkMeta networkMeta : interstitialInfo.getNetworks()) {
                    String network = networkMeta.getName();
                    Bundle adapterParams = new Bundle();
                    // Put in first, so a server parameter named child_yn replaces it.
                    adapterParams.putString("child_yn",CoreManager.getInstance().getChildYN());

                    Map<String, String> serverParameter = networkMeta.getServerParameters();
                    for (Map.Entry<String, String> entry : serverParameter.entrySet()) {
                        adapterParams.putString(entry.getKey(), entry.getValue());
                    }

                    // The first time a network is seen, its adapter is built, its version checked
                    // and it is initialized with this object as listener, then it is cached.
                    if (!adapters.containsKey(network)) {
                        try {
                            // A class that is not a MediationInterstitialAdAdapter fails the cast
                            // with ClassCastException, and that, like an InvalidVersionException
                            // from the version check, is handled by the Throwable catch below.
                            MediationInterstitialAdAdapter adapter = MediationInterstitialAdAdapter.class.cast(AdapterLoader.loadAdapter(InterstitialAdImpl.class.getClassLoader(), network));
                            adapter.initializeInterstitial(activity, InterstitialAdImpl.this, adapterParams);
                            if(adapter.isInitializedInterstitial()) {
                                adapters.put(network, adapter);
                            } else {
                                // Cached as null so that this network is not loaded again on later
                                // loads.
                                adapters.put(network, null);
                                Logger.debug("failed to initialize : " + network);
                                continue;
                            }
                        } catch (ClassNotFoundException cnf) {
                            Logger.debug("Adiscope adapter not found : " + network + ", exception : " + cnf);
                            continue;
                        } catch(Throwable t) { // 모든 예외와 에러를 처리한다.
                            Logger.debug("Adiscope adapter load failed : " + network + ", Throwable : " + t);
                            continue;
                        }
                    }

                    MediationInterstitialAdAdapter adapter = adapters.get(network);
                    // Null here only for a network that was cached as having failed to initialize.
                    if (adapter != null) {
                        pendingNetworks.add(network);
                        loadAdapters.add(adapter);
                        loadParams.add(adapterParams);
                    }
                }

                // No network has a usable adapter, so none would ever answer this load.
                if (loadAdapters.isEmpty()) {
                    notifyLoadFailed(unitId, AdiscopeError.NO_FILL, "getIntersitialInfo - no usable adapter");
                    return;
                }
                // Adapters are asked in server order, each with the bundle built for it.
                for (int i = 0; i < loadAdapters.size(); i++) {
                    loadAdapters.get(i).loadInterstitial(unitId, loadParams.get(i));
                }
            }

            @Override
            public void onFailure(Executor<InterstitialInfo> call, Throwable t) {
                Logger.info("Fail to query getIntersitialInfo");
                notifyLoadFailed(unitId, AdiscopeError.NETWORK_ERROR,"getIntersitialInfo - onFailure");
            }
        });
    }

    @Override
    public synchronized boolean isLoaded(final String unitId) {
        // True only for the unit of the latest load, once that load has succeeded: with "U1"
        // loaded, isLoaded("U2") and isLoaded("") are false.
        if (loaded && !TextUtils.isEmpty(unitId) && unitId.equals(currentUnitId)) {
            Logger.debug("input.interstitial.isLoaded : " + unitId + " : true");
            return true;
        } else {
            Logger.debug("input.interstitial.isLoaded : " + unitId + " : false");
            return false;
        }
    }

    @Override
    public synchronized boolean show() {
        Logger.debug("input.interstitial.show");

        // This is the only case that returns false; every other failure returns true and is
        // reported to the listener instead.
        if (this.showing) {
            Logger.warn( "cannot show. because interstitial is showing now");
            return false;
        }

        // Captured now so that the posted runnable shows this unit.
        final String unitId = currentUnitId;

        if (!loaded) {
            notifyShowFailed(unitId, AdiscopeError.INTERNAL_ERROR,"cannot show. because interstitial is not loaded");
            return true;
        }

        // Both flags change before posting, so a second show or a load in the meantime is refused,
        // and this ad cannot be shown twice.
        this.showing = true;
        this.loaded = false;

        handler.post(new Runnable() {
            @Override
            public void run() {
                Bundle adapterParams;
                // Shows through the first network, in server order, whose adapter has loaded the
                // unit. If none has, NO_FILL is reported.
                for (InterstitialInfo.NetworkMeta networkMeta : interstitialInfo.getNetworks()) {
                    String network = networkMeta.getName();
                    // Rebuilt from the server parameters only, so unlike the bundle in load it
                    // carries no child_yn.
                    adapterParams = new Bundle();

                    Map<String, String> serverParameter = networkMeta.getServerParameters();
                    for (Map.Entry<String, String> entry : serverParameter.entrySet()) {
                        adapterParams.putString(entry.getKey(), entry.getValue());
                    }

                    MediationInterstitialAdAdapter adapter = adapters.get(network);
                    if (adapter != null && adapter.isLoadedInterstitial(unitId, adapterParams)) {
                        adapter.showInterstitial(unitId, adapterParams);
                        return;
                    }
                }
                // Reached when no cached adapter reports the unit as loaded; notifyShowFailed
                // clears showing.
                notifyShowFailed(unitId, AdiscopeError.NO_FILL,"no fill");
            }
        });

        return true;
    }

    @Override
    public void setInterstitialAdListener(final InterstitialAdListener listener) {
        Logger.debug("input.interstitial.setInterstitialAdListener");
        this.listener = listener;
    }

    @Override
    public void onAdLoaded(String unitId, MediationInterstitialAdAdapter adapter) {
        // Every result is tracked, even one for an older unit, but only the first success from a
        // pending network during a load reports the load; later successes only leave the pending
        // set.
        Logger.info("interstitial.onAdLoaded: " + adapter.getName());

        Bundle data = new Bundle();
        data.putString("network", adapter.getName());
        data.putInt("result", 1);
        data.putString("desc", "");

        EventTracker.getInstance().track("interstitialNetworkLoad", data);

        if (currentUnitId.equals(unitId)) {
            if (this.loading && pendingNetworks.contains(adapter.getName())) {
                notifyLoadSucceeded();
            }

            this.pendingNetworks.remove(adapter.getName());
        }
    }

    @Override
    public void onAdFailedToLoad(String unitId, MediationInterstitialAdAdapter adapter, AdiscopeError error, String desc) {
        // Failure is reported only when this is the last pending network: with pending {a, b}, a's
        // failure just removes a, then b's failure reports b's error. Once a success has cleared
        // loading, failures stay silent.
        Logger.info("interstitial.onAdFailedToLoad: " + adapter.getName() + ", error: " + error + ", desc: " + desc);

        Bundle data = new Bundle();
        data.putString("network", adapter.getName());
        data.putInt("result", 0);
        data.putString("desc", desc==null?"":desc);

        EventTracker.getInstance().track("interstitialNetworkLoad", data);

        if (currentUnitId.equals(unitId)) {
            if (this.loading && this.pendingNetworks.size() == 1 && this.pendingNetworks.contains(adapter.getName())) {
                notifyLoadFailed(unitId, error,"interstitial.onAdFailedToLoad:desc:" + desc);
            }

            // Removed after the check, so the size test above still counts this network.
            this.pendingNetworks.remove(adapter.getName());
        }
    }

    @Override
    public void onAdOpened(String unitId, MediationInterstitialAdAdapter adapter) {
        Logger.info("interstitial.onAdOpened: " + unitId + ", " + adapter.getName());

        Bundle data = new Bundle();
        data.putString("userId", CoreManager.getInstance().getEncodedUserId());
        // Unit ids are upper-cased in every tracked event.
        data.putString("unitId", unitId.toUpperCase());
        data.putString("network", adapter.getName());

        EventTracker.getInstance().track("interstitialView", data);

        notifyOpened(unitId);
    }

    @Override
    public void onAdClosed(String unitId, MediationInterstitialAdAdapter adapter) {
        // The close is reported to the server, and notifyClosed clears showing so the next load or
        // show can start.
        Logger.info("interstitial.onAdClosed: " + unitId + ", " + adapter.getName());

        reportClose(unitId, adapter.getName());
        notifyClosed(unitId);
    }

    @Override
    public void onAdFailedToShow(String unitId, MediationInterstitialAdAdapter adapter, AdiscopeError error, String desc) {
        Logger.info("interstitial.onAdFailedToShow: ");
        // Tracking needs the unit, the adapter and the error, but the listener is told in every
        // case; notifyShowFailed reports a null unit as "".
        if (unitId != null && adapter != null && error != null) {

            Logger.info("interstitial.onAdFailedToShow: " + unitId + ", " + adapter.getName() + ", error: " + error);

            Bundle data = new Bundle();
            data.putString("userId", CoreManager.getInstance().getEncodedUserId());
            data.putString("unitId", unitId.toUpperCase());
            data.putString("network", adapter.getName());
            data.putInt("errorCode", error.getCode());
            data.putString("desc", desc==null?"":desc);
            EventTracker.getInstance().track("interstitialFailToShow", data);
        }

        notifyShowFailed(unitId, error,desc);
    }

    private void notifyLoadSucceeded() {

        // The flags change at once on the caller's thread and only the listener call is posted, so
        // the state still changes when no listener is set.
        this.loading = false;
        this.loaded = true;

        if (this.listener != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("output.interstitial.onInterstitialAdLoaded");

                    listener.onInterstitialAdLoaded();
                }
            });
        }
    }

    private void notifyLoadFailed(final String unitId, final AdiscopeError error, final String desc) {

        this.loading = false;

        // The loadFail event is tracked inside the posted runnable, so it is tracked only when a
        // listener is set.
        if (this.listener != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.warn( "output.interstitial.onInterstitialAdFailedToLoad : " + error + ", desc : " +desc);

                    listener.onInterstitialAdFailedToLoad(error);

                    Bundle data = new Bundle();
                    data.putString("unitId", unitId != null ? unitId.toUpperCase() : "");
                    data.putInt("errorCode", error.getCode());
                    data.putString("desc", desc);
                    EventTracker.getInstance().track("interstitialLoadFail", data);
                }
            });
        }
    }

    private void notifyOpened(final String unitId) {
        if (this.listener != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug( "output.interstitial.onInterstitialAdOpened");
                    listener.onInterstitialAdOpened(unitId);
                }
            });
        }
    }

    private void notifyClosed(final String unitId) {

        this.showing = false;

        if (this.listener != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug( "output.interstitial.onInterstitialAdClosed");
                    listener.onInterstitialAdClosed(unitId);
                }
            });
        }
    }

    private void notifyShowFailed(final String unitId, final AdiscopeError error, final String desc) {

        this.showing = false;
        final String reportedUnitId = unitId != null ? unitId : "";

        // As in notifyLoadFailed, the showFail event is tracked only when a listener is set.
        if (this.listener != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.warn( "output.interstitial.onInterstitialAdFailedToShow. unitId: "
                            + reportedUnitId + ", error: " + error + ", desc: " + desc);

                    listener.onInterstitialAdFailedToShow(reportedUnitId, error);

                    Bundle data = new Bundle();
                    data.putString("unitId", reportedUnitId.toUpperCase());
                    data.putInt("errorCode", error.getCode());
                    data.putString("desc", desc);
                    EventTracker.getInstance().track("interstitialShowFail", data);
                }
            });
        }
    }

    private void reportClose(String unitId, String network) {
        // The view is reported to the server with the full user id and the network name, and both
        // outcomes are ignored.
        String userId = CoreManager.getInstance().getEncodedFullUserId(unitId);
        Executor<Void> reportClose = SessionManager.getApi().trackInterstitialView(unitId, network, userId);
        SessionManager.getInstance().executeWhenReady(reportClose, new Callback<Void> (){

            @Override
            public void onResponse(Executor<Void> call, Response<Void> response) {
                // none
            }

            @Override
            public void onFailure(Executor<Void> call, Throwable t) {
                // none
            }
        });
    }
}
