// Stand-in for the AppLovin SDK (not the real library), obfuscated name as the adapter uses it:
// one loaded ad of a zone.
package com.applovin.e;

public class a_2 {

    private final String zoneId;

    public a_2(String zoneId) {
        this.zoneId = zoneId;
    }

    @Override
    public String toString() {
        return "ad[zone=" + zoneId + "]";
    }
}
