/*
 * Bridges the mediation layer's rewarded-video calls to the Tapjoy SDK. initialize connects with
 * the app id from the server parameters. On success it may set a user id built from the guid and
 * unit id, then reports success and requests content for placements queued earlier. loadAd either
 * queues a placement id while the SDK is not connected, or gets or creates a TJPlacement and
 * requests its content. Placements are cached in mPlacementMap by placement id, and isLoaded and
 * showVideo read that cache. All SDK callbacks go to TapJoyMediationEventForwarder, which reads
 * the unit id stored by showVideo through getUnitId.
 */
package com.fendabex.adiscope.adapter.tapjoy;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.MediationRewardedVideoAdListener;
import com.fendabex.adiscope.util.OpenLogger;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;

public class TapJoyAdapter implements MediationRewardedVideoAdAdapter {

    private static final String NETWORK_NAME = "tapjoy";
    private static final String TAPJOY_APP_ID = "app_id";
    private static final String PLACEMENT_ID = "placement_id";
    private static final String UNIT_ID_KEY = "unitId";
    private static final String TAPJOY_FLAG_TRUE = "true";
    static final String LOAD_FAIL_CONTENT_NOT_AVAILABLE_MSG = "Content Not Available";
    /**
     * Cache of placements keyed by placement id, filled by loadPlacementAll and loadPlacement;
     * isLoaded and showVideo only read it, so an id that was never loaded is reported as not
     * loaded.
     */
    private final Map<String, TJPlacement> mPlacementMap = new HashMap<>();
    /**
     * Placement ids that loadAd received before the SDK connected; as a set, repeated ids collapse
     * into one entry.
     */
    private final HashSet<String> mPlacementIdSet = new HashSet();
    private boolean mInitialized = false;
    /**
     * Becomes true only when setUserID succeeds inside initialize; after that, loadAd loads
     * directly without setting the user id.
     */
    private boolean mIsSetUnitId = false;
    private TapJoyMediationEventForwarder mForwarder;
    private Activity mActivity;
    /**
     * Unit id of the latest showVideo call, read back by the forwarder's onContentDismiss through
     * getUnitId.
     */
    private String mUnitId;
    /**
     * Guid used to build the user id in loadAd; setGuidForUserId replaces it.
     */
    private String mUserId;

    @Override
    public void initialize(final Activity launcherActivity, final String guid,
                               final MediationRewardedVideoAdListener listener, final Bundle serverParameters) {

        mActivity = launcherActivity;
        // The forwarder is created before connecting because every placement built later uses it
        // as both placement and video listener.
        mForwarder = new TapJoyMediationEventForwarder(mActivity, TapJoyAdapter.this, listener);
        final String appId = serverParameters.getString(TAPJOY_APP_ID);
        mUserId = guid;
        // Defaults to "" so a missing unitId counts as empty, and onConnectSuccess then skips
        // setUserID and reports success at once.
        final String unitId = serverParameters.getString(UNIT_ID_KEY, "");

        if (!TextUtils.isEmpty(appId)){

            Hashtable connectFlags = new Hashtable();
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", TAPJOY_FLAG_TRUE);

            // The listener runs later, after connect returns, so the outcome reaches the mediation
            // listener asynchronously.
            Tapjoy.connect(launcherActivity, appId, connectFlags, new TJConnectListener() {
                @Override public void onConnectSuccess() {
                    OpenLogger.logw( "TapJoy.connect.onConnectSuccess");
                    // The user id is set at most once per adapter and only when a unit id was
                    // given, for example guid "g1" and unit id "u7" give "g1|u7".
                    if (!mIsSetUnitId && !TextUtils.isEmpty(unitId)) {
                        Tapjoy.setUserID(guid + "|" + unitId, new TJSetUserIDListener() {
                            @Override public void onSetUserIDSuccess() {
                                mIsSetUnitId = true;
                                // The activity is handed to Tapjoy before success is reported and
                                // before any placement is requested.
                                Tapjoy.setActivity(mActivity);
                                listener.onInitializationSucceeded(TapJoyAdapter.this);
                                // Runs after success so that placement ids queued by loadAd before
                                // the connection now get content requests.
                                loadPlacementAll();
                            }

                            @Override public void onSetUserIDFailure(String s) {
                                // Clears the flag that was set when connect started, so
                                // isInitialized turns false again.
                                mInitialized = false;
                                listener.onInitializationFailed(TapJoyAdapter.this, AdiscopeError.SERVER_SETTING_ERROR);
                            }
                        });
                    } else {
                        Tapjoy.setActivity(mActivity);
                        listener.onInitializationSucceeded(TapJoyAdapter.this);
                        loadPlacementAll();
                    }
                }
                @Override public void onConnectFailure() {
                    OpenLogger.logw( "TapJoy.connect.onConnectFailure");
                    mInitialized = false;
                    listener.onInitializationFailed(TapJoyAdapter.this, AdiscopeError.SERVER_SETTING_ERROR);
                }
            });

            // Set as soon as connect is started, not when it succeeds, so isInitialized is true
            // while the connection is still pending; a failed connect or user id clears it.
            mInitialized = true;
        } else {
            listener.onInitializationFailed(TapJoyAdapter.this, AdiscopeError.SERVER_SETTING_ERROR);
        }
    }

    @Override
    public void loadAd(final Bundle serverParameters) {
        final String placementId = serverParameters.getString(PLACEMENT_ID);
        final String unitId = serverParameters.getString(UNIT_ID_KEY);

        if (Tapjoy.isConnected()) {
            // When initialize never set the user id, it is set here from mUserId and this call's
            // unit id. A success here does not set mIsSetUnitId, so each later loadAd repeats the
            // call.
            if (!mIsSetUnitId) {
                Tapjoy.setUserID(mUserId + "|" + unitId, new TJSetUserIDListener() {
                    @Override public void onSetUserIDSuccess() {
                        loadPlacement(placementId);
                    }

                    @Override public void onSetUserIDFailure(String s) {
                        // Reported as INITIALIZE_ERROR through the forwarder, which posts it on
                        // the UI thread.
                        mForwarder.onAdFailedToLoad(TapJoyAdapter.this, AdiscopeError.INITIALIZE_ERROR, s);
                    }
                });

            } else {
                loadPlacement(placementId);
            }

        } else {
            // placements are requested once the connection is established
            mPlacementIdSet.add(placementId);
        }
    }

    @Override
    public void showVideo(final String unitId, final Bundle serverParameters) {
        // Set first so that open, error and reward events from the forwarder carry this unit id.
        mForwarder.setUnitId(unitId);

        final String placementId = serverParameters.getString(PLACEMENT_ID);
        mUnitId = unitId;
        TJPlacement placement = mPlacementMap.get(placementId);
        // With no cached placement, or content not ready, a failed show is reported.
        if (placement != null && placement.isContentReady()) {
            placement.showContent();
        } else {
            // The placement may be null here; the forwarder does not use it and passes the text on
            // as a show failure.
            mForwarder.onVideoError(placement, "not isContentReady");
        }
    }

    @Override
    public boolean isInitialized() {
        return mInitialized;
    }

    @Override public String getName() {
        return NETWORK_NAME;
    }

    @Override public String getVersionName() {
        return "12.7.1";
    }


    @Override
    public String[] getRequiredPermissions() {
        return new String[0];
    }

    /**
     * Returns false when nothing is cached or this placement id was never loaded, and otherwise
     * returns whether its content is ready.
     */
    @Override public boolean isLoaded(final String unitId, final Bundle serverParameters) {
        final String placementId = serverParameters.getString(PLACEMENT_ID);
        if (!mPlacementMap.isEmpty()) {
            TJPlacement placement = mPlacementMap.get(placementId);

            if (placement != null) {
                return placement.isContentReady();
            }
            return false;

        } else {
            return false;
        }
    }

    @Override
    public void setGuidForUserId(final String guid) {
        // Only user ids built later in loadAd use this value; the connect path in initialize uses
        // its own guid argument.
        mUserId = guid;
    }

    @Override public void onDestroy() {
    }

    @Override public void onPause() {
    }

    @Override public void onResume() {
    }


    /**
     * Builds placements for every queued id, replacing any cached entry with the same id. It then
     * requests content for every cached placement, including ones created earlier by
     * loadPlacement.
     */
    private void loadPlacementAll() {
        if (!mPlacementIdSet.isEmpty()) {
            for(String placementId : mPlacementIdSet) {
                TJPlacement placement = Tapjoy.getPlacement(placementId, mForwarder);
                placement.setVideoListener(mForwarder);
                mPlacementMap.put(placementId, placement);
            }
        }

        for (Map.Entry<String, TJPlacement> entry : mPlacementMap.entrySet()) {
            entry.getValue().requestContent();
        }
    }

    /**
     * A cached placement that is ready reports loaded at once without a request, and a cached one
     * that is not ready is requested again. An unknown id is created, cached and requested.
     * Request results come back through the forwarder's onRequestSuccess, onRequestFailure and
     * onContentReady.
     */
    private void loadPlacement(final String placementId) {
        TJPlacement placement = mPlacementMap.get(placementId);
        if (placement != null) {
            if (placement.isContentReady()) {
                mForwarder.onAdLoaded();
            } else {
                placement.requestContent();
            }

        } else {
            placement = Tapjoy.getPlacement(placementId, mForwarder);
            placement.setVideoListener(mForwarder);
            mPlacementMap.put(placementId, placement);
            placement.requestContent();
        }
    }

    /**
     * Package-private accessor so the forwarder can report the close for the unit id that was last
     * shown.
     */
    String getUnitId() {
        return mUnitId;
    }
}
