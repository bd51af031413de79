// Stand-in for the Vungle SDK (not the real library), under the SDK's public name: the
// init callback.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface InitCallback {

    void onSuccess();

    void onError(VungleException exception);

    void onAutoCacheAdAvailable(String placementId);
}
