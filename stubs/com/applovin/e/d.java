// Stand-in for the AppLovin SDK (not the real library), obfuscated name as the adapter uses it:
// the ad load listener.
package com.applovin.e;

public interface d {

    void adReceived(a_2 ad);

    void failedToReceiveAd(int errorCode);
}
