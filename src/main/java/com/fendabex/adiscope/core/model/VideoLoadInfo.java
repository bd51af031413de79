package com.fendabex.adiscope.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reply of POST /video-v2/v4/info/media: the media's rewarded-video networks with their server
 * parameters, and per unit its instances (unitId -> instanceName -> parameters, one of them
 * "network").
 */
public class VideoLoadInfo {

    private int rvLoadTimeoutSecond;
    private List<NetworkMeta> networks = new ArrayList<>();
    private Map<String, Map<String, Map<String, String>>> unitInfo = new HashMap<>();

    // Client-side: whether the adapters of these networks have been set up
    private transient boolean initialize;

    public int getRvLoadTimeoutSecond() {
        return rvLoadTimeoutSecond;
    }

    public List<NetworkMeta> getNetworks() {
        return networks;
    }

    // The networks by name, in server order
    public Map<String, NetworkMeta> getValidNetworkMetas() {
        Map<String, NetworkMeta> metas = new LinkedHashMap<>();
        for (NetworkMeta meta : networks) {
            metas.put(meta.getName(), meta);
        }
        return metas;
    }

    // Drops a network whose adapter could not be set up
    public void removeInvalidNetwork(String name) {
        for (int i = networks.size() - 1; i >= 0; i--) {
            if (name.equals(networks.get(i).getName())) {
                networks.remove(i);
            }
        }
    }

    public boolean isInitialize() {
        return initialize;
    }

    public void setInitialize(boolean initialize) {
        this.initialize = initialize;
    }

    public Map<String, Map<String, Map<String, String>>> getUnitInfo() {
        return unitInfo;
    }

    public static class NetworkMeta {
        private String name;
        private Map<String, String> serverParameters = new HashMap<>();

        public String getName() {
            return name;
        }

        public Map<String, String> getServerParameters() {
            return serverParameters;
        }
    }
}
