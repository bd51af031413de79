/*
 * Holds an interstitial unit's reply: two state flags and the networks in the order they are
 * tried. It is read only through getters.
 */
package com.fendabex.adiscope.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reply of POST /interstitial/info/unit/{unitId}: the unit's state and its networks in the order
 * they are tried.
 */
public class InterstitialInfo {

    private boolean active;
    private boolean live;
    /**
     * Starts as an empty list, so the getter returns an empty list rather than null until data
     * fills it.
     */
    private List<NetworkMeta> networks = new ArrayList<>();

    public boolean isActive() {
        return active;
    }

    public boolean isLive() {
        return live;
    }

    public List<NetworkMeta> getNetworks() {
        return networks;
    }

    /**
     * One network's name plus its server parameters as string key-value pairs; the map also starts
     * empty.
     */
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
