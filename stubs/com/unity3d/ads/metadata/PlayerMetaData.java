// Stand-in for Unity Ads (not the real library): PlayerMetaData, player data sent with the next
// ads (the server id names the player in Unity's server-to-server reward callback).
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlayerMetaData {

    private static final Map<String, Object> committed = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();

    public PlayerMetaData(Context context) {
    }

    public void setServerId(String serverId) {
        values.put("server_id", serverId);
    }

    public void commit() {
        synchronized (committed) {
            committed.putAll(values);
        }
    }
}
