// Stand-in for the AppLovin SDK (not the real library), under the SDK's public name: the SDK
// instance. One per process, made on first use; coreSdk is its internal core.
package com.applovin.sdk;

import android.content.Context;

import com.applovin.b.e.w;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLovinSdk {

    private static final List<AppLovinSdk> instances = new CopyOnWriteArrayList<>();

    public final w coreSdk;

    private AppLovinSdk() {
        coreSdk = new w();
    }

    /** The SDK instance */
    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instances.isEmpty()) {
            instances.add(new AppLovinSdk());
        }
        return instances.get(0);
    }

    /** Every SDK instance made so far */
    public static Iterable<AppLovinSdk> a() {
        return Collections.unmodifiableList(instances);
    }
}
