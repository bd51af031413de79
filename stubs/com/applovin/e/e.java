// Stand-in for the AppLovin SDK (not the real library), obfuscated name as the adapter uses it:
// the reward verification listener of a rewarded show.
package com.applovin.e;

import java.util.Map;

public interface e {

    void userRewardVerified(a_2 ad, Map<String, String> response);

    void userOverQuota(a_2 ad, Map<String, String> response);

    void userRewardRejected(a_2 ad, Map<String, String> response);

    void validationRequestFailed(a_2 ad, int errorCode);

    void userDeclinedToViewAd(a_2 ad);
}
