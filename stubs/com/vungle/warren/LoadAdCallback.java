// Stand-in for the Vungle SDK (not the real library), under the SDK's public name: the
// load callback.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface LoadAdCallback {

    void onAdLoad(String placementId);

    void onError(String placementId, VungleException exception);
}
