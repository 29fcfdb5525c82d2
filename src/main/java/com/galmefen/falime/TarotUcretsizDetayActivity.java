/*
 * Shows a free three-card tarot reading. onCreate draws three distinct card numbers, fetchResults
 * sends them in one request, and the result task parses the JSON reply into twelve card fields.
 * showResults then shows an interstitial through a CreditManager and writes each card name with
 * its upright or reversed tag, plus the three reading texts. It also starts one image task per
 * card. The card fields are valid only after parseResult has run. The three image downloads run
 * independently, so the pictures can appear in any order. Back navigation returns to
 * TarotUcretsizActivity.
 */
package com.galmefen.falime;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class TarotUcretsizDetayActivity extends AppCompatActivity {

    CreditManager creditManager;

    /**
     * Card numbers sent as t1, t2 and t3. Each is 0 until pickRandomCards runs, then lies in
     * 2..77.
     */
    int index1=0;
    int index2=0;
    int index3=0;

    String card1Name;
    String card1Url;
    String result1;
    /**
     * Raw v1 value from the reply: "2" means reversed, anything else upright. The other two cards
     * follow the same rule.
     */
    String card1Reversed;
    String card2Name;
    String card2Url;
    String result2;
    String card2Reversed;
    String card3Name;
    String card3Url;
    String result3;
    String card3Reversed;

    private AdView adView;

    public void geri(View view) {
        Intent intent=new Intent(getApplicationContext(),TarotUcretsizActivity.class);
        startActivity(intent);
        finish();
    }

    public void pickRandomCards() {
        // Each draw is nextInt(76)+2, giving 2..77; for example, 0 becomes 2. The three draws are
        // independent, so repeats can happen here; the loop in onCreate redraws until none remain.
        index1 = new Random().nextInt(76)+2;
        index2 = new Random().nextInt(76)+2;
        index3 = new Random().nextInt(76)+2;
    }
    public void fetchResults() {
        UcretsizResultTask task = new UcretsizResultTask();

        String url = "https://fortune-api.example/fal/tarot-ucretsiz.php?t1=" + index1 + "&t2=" + index2 + "&t3=" + index3;

        try {
            task.execute(url);
        } catch (Exception e) { }
    }
    public void showResults() {
        // Relies on the interstitial that initialize began loading in onCreate.
        creditManager.showInterstitial();
        // Example: card1Reversed "2" and name N gives "N (Ters)", and any other value gives "N
        // (Düz)". A null field throws here, which parseResult turns into the toast.
        TextView tvCardName1 = findViewById(R.id.textView11kredili);        tvCardName1.setText(card1Reversed.equals("2") ? card1Name + " (Ters)" : card1Name + " (Düz)");
        TextView tvCardName2 = findViewById(R.id.textView26);               tvCardName2.setText(card2Reversed.equals("2") ? card2Name + " (Ters)" : card2Name + " (Düz)");
        TextView tvCardName3 = findViewById(R.id.textView28);               tvCardName3.setText(card3Reversed.equals("2") ? card3Name + " (Ters)" : card3Name + " (Düz)");
        TextView tvResult1 = findViewById(R.id.textViewsonuc1);             tvResult1.setText(result1);
        TextView tvResult2 = findViewById(R.id.textViewsonuc2);             tvResult2.setText(result2);
        TextView tvResult3 = findViewById(R.id.textViewsonuc3);             tvResult3.setText(result3);

        // One task per card, each bound to its own ImageView, so the downloads do not wait on each
        // other.
        UcretsizImageTask kt1 = new UcretsizImageTask(findViewById(R.id.imageView39kredili)); kt1.execute(card1Url);
        UcretsizImageTask kt2 = new UcretsizImageTask(findViewById(R.id.imageView40));       kt2.execute(card2Url);
        UcretsizImageTask kt3 = new UcretsizImageTask(findViewById(R.id.imageView41));       kt3.execute(card3Url);
    }

    @Override
    public void onBackPressed() {
        Intent intent=new Intent(getApplicationContext(),TarotUcretsizActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarot_ucretsiz_detay);

        creditManager = new CreditManager();
        // Created before the draw and the request, so showResults has an ad to show when the reply
        // arrives.
        creditManager.initialize(this);

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        adView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // draw until all three cards differ
        while (true) {
            // Example: a draw of 5, 5, 12 fails the test because index1 equals index2, so all
            // three are redrawn; 5, 9, 12 passes.
            pickRandomCards();
            if (index1 != index2 && index1 != index3 && index3 != index2)
                break;
        }

        System.out.println(index1 + "--" + index2 + "--" + index3);

        // Runs only after the loop, so the URL always carries three different numbers.
        fetchResults();
    }

    private class UcretsizResultTask extends AsyncTask {
        @Override
        protected String doInBackground(Object[] urls) {
            return downloadBody((String) urls[0]);
        }
        @Override
        protected void onPostExecute(Object resultStr) {
            parseResult((String) resultStr);
        }

        String downloadBody(String url) {
            try {
                InputStream is = ((HttpURLConnection) new URL(url).openConnection()).getInputStream();
                InputStreamReader isr = new InputStreamReader(is);

                String resultStr = "";
                int data;
                // Reads one char per call until -1 at end of stream, or until a zero character.
                while ((data = isr.read()) > 0) { //okuduklarımızı str'ye değer olarak ekliyoruz
                    resultStr += (char) data;
                }
                return resultStr;
            } catch (Exception e) {
                // A null body makes the parse below fail and leads to the retry toast.
                return null;
            }
        }

        void parseResult(String responseStr) {
            super.onPostExecute(responseStr);

            try {
                JSONArray jsonArray = new JSONArray(responseStr);
                // Every element overwrites all twelve fields, so the last element wins. An empty
                // array leaves them null, and showResults then throws into the catch.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
                    card1Name = jsonObjectItem.getString("t1isim");
                    card1Url = jsonObjectItem.getString("t1url");
                    result1 = jsonObjectItem.getString("sonuc1");
                    card1Reversed = jsonObjectItem.getString("v1");
                    card2Name = jsonObjectItem.getString("t2isim");
                    card2Url = jsonObjectItem.getString("t2url");
                    result2 = jsonObjectItem.getString("sonuc2");
                    card2Reversed = jsonObjectItem.getString("v2");
                    card3Name = jsonObjectItem.getString("t3isim");
                    card3Url = jsonObjectItem.getString("t3url");
                    result3 = jsonObjectItem.getString("sonuc3");
                    card3Reversed = jsonObjectItem.getString("v3");
                }
                // Called inside the try, so an exception while filling the views shows the toast
                // rather than crashing.
                showResults();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Bir hata oluştu, lütfen tekrar deneyin.", Toast.LENGTH_LONG).show();
            }
        }
    }
    private class UcretsizImageTask extends AsyncTask {
        ImageView imageView;

        public UcretsizImageTask(ImageView imageView) {
            this.imageView = imageView;
        }
        @Override
        protected Bitmap doInBackground(Object[] urls) {
            return loadBitmap((String) urls[0]);
        }
        @Override
        protected void onPostExecute(Object bitmap) {
            showBitmap((Bitmap) bitmap);
        }

        protected Bitmap loadBitmap(final String url) {
            Bitmap bm = null;
            try {
                // On failure bm stays null; the null is still delivered to onPostExecute and set
                // on the view.
                bm = BitmapFactory.decodeStream(new URL(url).openStream());
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return bm;
        }

        protected void showBitmap(final Bitmap bm) {
            imageView.setImageBitmap(bm);
        }
    }
}
