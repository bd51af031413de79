// Stand-in for the Tapjoy SDK (not the real library): TJSetUserIDListener.
package com.tapjoy;

public interface TJSetUserIDListener {

    void onSetUserIDSuccess();

    void onSetUserIDFailure(String error);
}
