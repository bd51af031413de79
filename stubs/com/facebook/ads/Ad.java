// Stand-in for Facebook Audience Network (not the real library): Ad, what every ad object is.
package com.facebook.ads;

public interface Ad {

    String getPlacementId();
}
