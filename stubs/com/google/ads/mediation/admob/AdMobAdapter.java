// Stand-in for the Google Mobile Ads SDK (not the real library): the AdMob network's adapter class,
// used only as the key of an AdRequest's extras bundle.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
