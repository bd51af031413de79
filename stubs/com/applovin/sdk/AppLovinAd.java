// Stand-in for the AppLovin SDK (not the real library), under the SDK's public name:
// one loaded ad of a zone.
package com.applovin.sdk;

public class AppLovinAd {

    private final String zoneId;

    public AppLovinAd(String zoneId) {
        this.zoneId = zoneId;
    }

    @Override
    public String toString() {
        return "ad[zone=" + zoneId + "]";
    }
}
