// Stand-in for the Google Mobile Ads SDK (not the real library): AdRequest and its Builder.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The targeting sent with one ad request: extras per mediation adapter class, and the
 * child-directed tag (null when the app did not say).
 */
public class AdRequest {

    private final Map<Class<?>, Bundle> networkExtras;
    private final Boolean tagForChildDirectedTreatment;

    private AdRequest(Builder builder) {
        networkExtras = Collections.unmodifiableMap(new HashMap<>(builder.networkExtras));
        tagForChildDirectedTreatment = builder.tagForChildDirectedTreatment;
    }

    public static class Builder {
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
        private Boolean tagForChildDirectedTreatment;

        public Builder() {
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean tag) {
            tagForChildDirectedTreatment = tag;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
