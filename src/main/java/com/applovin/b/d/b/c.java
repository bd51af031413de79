package com.applovin.b.d.b;

import androidx.annotation.Nullable;

import com.applovin.b.d.h;
import com.applovin.b.e.ad;
import com.applovin.b.e.w;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;

public abstract class c {

    protected final String e;

    protected final MaxAdFormat f;
    protected final w b;

    protected final ad c;
    protected final String d;

    protected final h.a g;
    /**
     * Stays null until a listener is set, and the setter does not reject null.
     */
    protected MaxAdListener h = null;

    @Nullable private static w a;

    /**
     * sdk must not be null, because its logger is fetched here and kept for the object's lifetime.
     */
    protected c(final String zoneId, final MaxAdFormat adFormat, final String tag, final w sdk) {

        this.e = zoneId;
        this.f = adFormat;
        this.b = sdk;
        this.d = tag;
        this.c = sdk.u();

        this.g = new h.a();
    }

    public static void a(final String tag, final String message) {

        // Reads the static field once, so the null check and the logging call use the same
        // instance even if the field changes in between.
        final w sharedSdk = a;
        if (sharedSdk != null) {
            sharedSdk.u().b(tag, message);
        } else {
            // No shared SDK: log through every registered SDK instance
            for (final AppLovinSdk currentSdkContext : AppLovinSdk.a()) {
                final w sdk = currentSdkContext.coreSdk;
                if (!sdk.e()) {
                    sdk.u().b(tag, message);
                }
            }
        }
    }

    public void a(final MaxAdListener adListener) {
        c.b(d, "Setting listener: " + adListener);

        h = adListener;
    }

    public void b(final String message) {
        c.b(d, message);
    }

    public String f() {
        return e;
    }
}
