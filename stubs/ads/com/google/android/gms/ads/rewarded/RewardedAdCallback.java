/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the app calls.
 * It shows no ads and reaches no ad server.
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {

    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public void onRewardedAdFailedToShow(int errorCode) {
    }

    public abstract void onUserEarnedReward(RewardItem reward);
}
