/*
 * Holds a rewarded-video unit's reply for one view: three state flags, the networks to try in
 * order, the reward, and the view's guid and token. It is read only through getters, and its
 * NetworkMeta adds an instance name and a client-reward flag to the per-network data.
 */
package com.fendabex.adiscope.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reply of POST /video-v2/v4/info/unit/{unitId}: the unit's state, the networks to show from in
 * order, the reward, and the guid and token of this view.
 */
public class VideoShowInfo {

    private boolean active;
    private boolean live;
    private boolean timeLimited;
    private List<NetworkMeta> networks = new ArrayList<>();
    /**
     * The guid and token belong to this one view. Together with the unit, network and instance
     * names, they are the values a client-side reward claim carries, as SdkContextManager's event
     * extras list.
     */
    private String guid;
    private String token;
    private String rewardUnit;
    /**
     * long, so a reward amount beyond the int range is kept intact.
     */
    private long rewardAmount;

    public boolean isActive() {
        return active;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isTimeLimited() {
        return timeLimited;
    }

    public List<NetworkMeta> getNetworks() {
        return networks;
    }

    public String getGuid() {
        return guid;
    }

    public String getToken() {
        return token;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public static class NetworkMeta {
        private String name;
        /**
         * Names the instance of the network in this unit. VideoLoadInfo's unitInfo keys a unit's
         * instances by this kind of name.
         */
        private String instanceName;
        /**
         * Marks a network whose reward is claimed from the client side.
         */
        private boolean clientReward;
        private Map<String, String> serverParameters = new HashMap<>();

        public String getName() {
            return name;
        }

        public String getInstanceName() {
            return instanceName;
        }

        public boolean isClientReward() {
            return clientReward;
        }

        public Map<String, String> getServerParameters() {
            return serverParameters;
        }
    }
}
