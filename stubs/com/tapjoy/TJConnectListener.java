// Stand-in for the Tapjoy SDK (not the real library): TJConnectListener.
package com.tapjoy;

public interface TJConnectListener {

    void onConnectSuccess();

    void onConnectFailure();
}
