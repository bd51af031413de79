// Stand-in for the Google Mobile Ads SDK (not the real library): AdListener, the interstitial's callbacks.
package com.google.android.gms.ads;

/**
 * Interstitial events, called on the main thread. Every method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
