// Stand-in for the AppLovin SDK (not the real library), obfuscated name as the callers use it:
// the SDK instance. One per process, made on first use; c is its internal core.
package com.applovin.e;

import android.content.Context;

import com.applovin.b.e.w;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class m {

    private static final List<m> instances = new CopyOnWriteArrayList<>();

    public final w c;

    private m() {
        c = new w();
    }

    /** The SDK instance */
    public static synchronized m a(Context context) {
        if (instances.isEmpty()) {
            instances.add(new m());
        }
        return instances.get(0);
    }

    /** Every SDK instance made so far */
    public static Iterable<m> g() {
        return Collections.unmodifiableList(instances);
    }
}
