// Stand-in for the AppLovin SDK (not the real library), under the SDK's public name:
// the ad load listener.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {

    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
