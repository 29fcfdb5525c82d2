/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the app calls.
 * It shows no ads and reaches no ad server.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/** A rewarded ad: loaded once loadAd was called; show() plays it through and gives its reward. */
public class RewardedAd {

    private boolean loaded = false;

    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        loaded = true;
        // Calls back before loadAd returns and never fails; the SDK answers later, after a network
        // load, and may fail.
        callback.onRewardedAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(new RewardItem() { });
        callback.onRewardedAdClosed();
    }
}
