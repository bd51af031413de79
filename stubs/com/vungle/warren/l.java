// Stand-in for the Vungle SDK (not the real library), obfuscated name as the adapter uses it: the
// load callback.
package com.vungle.warren;

import com.vungle.warren.error.a_2;

public interface l {

    void onAdLoad(String placementId);

    void onError(String placementId, a_2 exception);
}
