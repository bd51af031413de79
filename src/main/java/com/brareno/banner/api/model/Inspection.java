package com.brareno.banner.api.model;

import com.brareno.network.api.model.YN;

import java.util.List;

/**
 * The platform maintenance notice from the static inspection status. openYn Y means maintenance is
 * on, except for the apps listed in disableApps.
 */
public class Inspection {
    YN openYn;
    /**
     * App ids (decimal text) that the maintenance does not apply to.
     */
    List<String> disableApps;
    /**
     * Notice page shown while maintenance is on.
     */
    String notiUrl;

    public YN getOpenYn() {
        return openYn;
    }

    /**
     * True when the given app id is among the apps the maintenance does not apply to.
     */
    public boolean isDisableApps(String appId) {
        return disableApps != null && disableApps.contains(appId);
    }

    public String getNotiUrl() {
        return notiUrl;
    }
}
