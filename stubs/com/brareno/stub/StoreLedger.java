// Stand-in for the stores' own server-side records (not a real service): what Google Play and ONE
// store reported to the app, as the platform server would look it up with the store (Play Developer
// API / ONE store server API) when verifying. The billing stand-ins write here when they deliver a
// purchase; PurchaseRoutes reads here, so a purchase the store never reported can't verify.
package com.brareno.stub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StoreLedger {

    public static final String GOOGLEPLAY = "GOOGLEPLAY";
    public static final String ONESTORE = "ONESTORE";

    private static final Map<String, String> RECORDS = new ConcurrentHashMap<>();

    private StoreLedger() {
    }

    /** Called by a store stand-in when it reports a purchase: id is the purchase token / txid. */
    public static void record(String store, String id, String purchaseJson) {
        RECORDS.put(store + "/" + id, purchaseJson);
    }

    /** The purchase JSON the store reported under this id, or null. */
    public static String lookup(String store, String id) {
        return id == null ? null : RECORDS.get(store + "/" + id);
    }
}
