/*
 * Wraps the ad SDK and a credit web endpoint for one screen. initialize loads a rewarded ad and an
 * interstitial ad against the given context. Each credit method builds a GET URL, stores it in
 * pendingUrl and hands it to a fresh background task. A rewarded ad that pays out calls addCredits
 * itself, so watching an ad ends in a server request. initialize must run before any show method,
 * because the ad fields stay null until then. When a request finishes, a MainActivity context is
 * asked to refresh its user info.
 */
package com.galmefen.falime;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

public class CreditManager {

    RewardedAd rewardedAd;
    InterstitialAd interstitialAd;

    Context context;

    /**
     * Set by reduceCredits and addCredits just before sendRequest reads it. The value is passed to
     * the task at execute time, so a later overwrite does not change a request already started.
     */
    String pendingUrl = "";

    public void sendRequest() {
        // A new task is made on each call, since one AsyncTask instance can be executed only once.
        CreditRequestTask cr = new CreditRequestTask();
        try {
            cr.execute(pendingUrl);
        }
        catch (Exception e){ }
    }

    public void initialize(Context context) {
        this.context = context;
        MobileAds.initialize(this.context, "YOUR_ADMOB_APP_ID");
        rewardedAd = new RewardedAd(context, "YOUR_REWARDED_AD_UNIT_ID");
        // Both load callbacks are empty, so the only way to learn whether the ad is ready is the
        // isLoaded check in showRewardAd.
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdFailedToLoad(int i) { }
            @Override
            public void onRewardedAdLoaded() { }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);

        interstitialAd = new InterstitialAd(this.context);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showRewardAd(final String username) {
        // If the ad has not finished loading, the tap only logs a message and no credits are
        // granted.
        if (rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdFailedToShow(int i) { }
                @Override
                public void onRewardedAdOpened() { }
                @Override
                public void onRewardedAdClosed() { }
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // The reward adds 25 credits at price 0. For example, username x1 yields
                    // kullaniciadi=x1&kredi=25&tur=0&fiyat=0.
                    addCredits(username, 25, 0);
                    Toast.makeText(context, "25 Falpara Kazandın", Toast.LENGTH_SHORT).show();
                }
            };
            // The cast requires the context given to initialize to be an Activity; with any other
            // context this throws ClassCastException.
            rewardedAd.show((Activity)context, adCallback);
        } else {
            Log.d("TAG", "The rewarded ad wasn't loaded yet.");
        }
    }

    public void reduceCredits(String username, int amount) {
        // Uri.encode escapes the username, so spaces or & in it cannot split the query. The amount
        // is appended as a plain decimal.
        pendingUrl = "https://fortune-api.example/fal/kredi-azalt.php?kullaniciadi=" + Uri.encode(username) + "&kredi=" + amount;
        sendRequest();
    }

    public void addCredits(String username, int credits, int price) {
        pendingUrl = "https://fortune-api.example/fal/kredi-al.php?kullaniciadi=" + Uri.encode(username) + "&kredi=" + credits + "&tur=0&fiyat=" + price;
        sendRequest();
    }

    public void showInterstitial() {
        interstitialAd.show();
    }

    private class CreditRequestTask extends AsyncTask {
        @Override
        protected String doInBackground(Object[] urls) {
            return downloadBody((String) urls[0]);
        }
        @Override
        protected void onPostExecute(Object resultStr) {
            logResponse((String) resultStr);
        }

        String downloadBody(String url) {
            try {
                InputStream is = ((HttpURLConnection) new URL(url).openConnection()).getInputStream();
                InputStreamReader isr = new InputStreamReader(is);

                String resultStr = "";
                int data;
                // read returns one char per call and -1 at end of stream; the > 0 test also stops
                // at a zero character.
                while ((data = isr.read()) > 0) { //okuduklarımızı str'ye değer olarak ekliyoruz
                    resultStr += (char) data;
                }
                return resultStr;
            } catch (Exception e) {
                // Any network or read failure yields null, which the JSON parse in logResponse
                // rejects inside its own catch.
                return null;
            }
        }

        void logResponse(String responseStr) {
            super.onPostExecute(responseStr);
            System.out.println("alınan data:" + responseStr);
            try {
                JSONArray jsonArray = new JSONArray(responseStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonArray.getJSONObject(i);
                }
            } catch (Exception e) { }
            //kredileri ve diğer değerleri güncelle.
            if (context instanceof MainActivity) {
                ((MainActivity) context).refreshUserInfo();
            }
        }
    }
}
