// Stand-in for the Vungle SDK (not the real library), obfuscated name as the adapter uses it: the
// init callback.
package com.vungle.warren;

import com.vungle.warren.error.a_2;

public interface j {

    void onSuccess();

    void onError(a_2 exception);

    void onAutoCacheAdAvailable(String placementId);
}
