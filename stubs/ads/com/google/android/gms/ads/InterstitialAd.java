/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the app calls.
 * It shows no ads and reaches no ad server.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad; show() shows nothing. */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Loads nothing, unlike the SDK, which fetches the ad over the network and reports later.
     */
    public void loadAd(AdRequest request) {
    }

    public void show() {
    }
}
