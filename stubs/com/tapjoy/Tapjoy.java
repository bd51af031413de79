// Stand-in for the Tapjoy SDK (not the real library): connect, user id, placements and the
// virtual-currency balance. Each completed video credits 1 to the current user's balance (kept in
// memory per user id). Callbacks come on the main thread.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class Tapjoy {

    /** Balance credited by one completed video */
    static final int VIDEO_REWARD = 1;
    /** The currency's name in balance answers */
    static final String CURRENCY_NAME = "";

    private static volatile boolean connected;
    private static String userId;
    private static Activity activity;
    private static final Map<String, Integer> balances = new HashMap<>();

    static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    public static boolean connect(Context context, String sdkKey, Hashtable connectFlags, final TJConnectListener listener) {
        main().post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                listener.onConnectSuccess();
            }
        });
        return true;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setUserID(final String id, final TJSetUserIDListener listener) {
        main().post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    listener.onSetUserIDFailure("Tapjoy is not connected");
                    return;
                }
                userId = id;
                listener.onSetUserIDSuccess();
            }
        });
    }

    public static void setActivity(Activity activity) {
        Tapjoy.activity = activity;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static void getCurrencyBalance(final TJGetCurrencyBalanceListener listener) {
        main().post(new Runnable() {
            @Override
            public void run() {
                if (userId == null) {
                    listener.onGetCurrencyBalanceResponseFailure("No user id set");
                    return;
                }
                listener.onGetCurrencyBalanceResponse(CURRENCY_NAME, balance(userId));
            }
        });
    }

    /** Credits a completed video to the current user */
    static synchronized void creditVideo() {
        if (userId != null) {
            balances.put(userId, balance(userId) + VIDEO_REWARD);
        }
    }

    private static synchronized int balance(String user) {
        Integer balance = balances.get(user);
        return balance == null ? 0 : balance;
    }
}
