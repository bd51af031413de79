// Stand-in for the Vungle SDK (not the real library), obfuscated name as the adapter uses it: the
// play callback.
package com.vungle.warren;

import com.vungle.warren.error.a_2;

public interface o {

    void onAdStart(String placementId);

    void onAdEnd(String placementId, boolean completed, boolean isCTAClicked);

    void onAdEnd(String placementId);

    void onAdClick(String placementId);

    void onAdRewarded(String placementId);

    void onAdLeftApplication(String placementId);

    void onError(String placementId, a_2 exception);
}
