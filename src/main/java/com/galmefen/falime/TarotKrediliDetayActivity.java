/*
 * Shows a one-card, credit-based tarot reading. onCreate draws a card number, and fetchResult
 * sends it, with the topic from the launching intent, to the reading endpoint. The result task
 * parses the JSON reply into the card fields. showResult then shows an interstitial, fills the
 * name and three text views, and starts a second task that downloads the card image. The fields
 * are written in onPostExecute and read right after, so showResult must not run before a reply has
 * been parsed. Both back paths return to TarotKrediliActivity and finish this screen.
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
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class TarotKrediliDetayActivity extends AppCompatActivity {

    String topic;
    /**
     * Random card number in 2..77, set in onCreate before fetchResult uses it.
     */
    int cardIndex;

    String cardName;
    String cardImageUrl;
    String resultText1;
    /**
     * Holds the server's v1 value; "2" marks the card as reversed.
     */
    String reversed;
    String resultText2;
    String resultText3;

    private AdView adView;
    InterstitialAd interstitialAd;

    public void geri(View view) {
        Intent intent=new Intent(getApplicationContext(),TarotKrediliActivity.class);
        startActivity(intent);
        finish();
    }

    public void fetchResult() {
        KrediliResultTask task = new KrediliResultTask();

        String url = "https://fortune-api.example/fal/tarot-kredili-tek.php?t1=" + cardIndex + "&konu=" + topic;

        try {
            task.execute(url);
        } catch (Exception e) { }
    }

    public void showResult() {
        // Shown before the texts are filled. It uses the interstitial whose load started in
        // onCreate.
        interstitialAd.show();
        // Example: reversed "2" and name N gives "N (Ters)", and any other value gives "N (Düz)".
        // A null reversed throws here, and the caller's catch turns that into the error toast.
        TextView tvCardName = findViewById(R.id.textView11kredili);                  tvCardName.setText(reversed.equals("2") ? cardName + " (Ters)" : cardName + " (Düz)");
        TextView tvResult1 = findViewById(R.id.textViewsonuc1);                      tvResult1.setText(resultText1);
        TextView tvResult2 = findViewById(R.id.textViewsonuc2);                      tvResult2.setText(resultText2);
        TextView tvResult3 = findViewById(R.id.textViewsonuc3);                      tvResult3.setText(resultText3);

        // The image loads in its own task, so downloading and decoding stay off the main thread.
        // The view is captured now and filled when the download ends.
        KrediliImageTask kt = new KrediliImageTask(findViewById(R.id.imageView39kredili));       kt.execute(cardImageUrl);
    }

    @Override
    public void onBackPressed() {
        Intent intent=new Intent(getApplicationContext(),TarotKrediliActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarot_kredili_detay);

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        adView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // The launching intent must carry extras with "konu"; without extras, getExtras returns
        // null and this line throws.
        topic = getIntent().getExtras().getString("konu");

        Random r = new Random();
        // nextInt(76) gives 0..75, so the card number is 2..77. For example, a draw of 0 becomes 2
        // and a draw of 75 becomes 77.
        cardIndex = r.nextInt(76)+2;

        fetchResult();
    }

    private class KrediliResultTask extends AsyncTask {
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
                // Reads char by char until read returns -1 at end of stream, or returns a zero
                // character.
                while ((data = isr.read()) > 0) { //okuduklarımızı str'ye değer olarak ekliyoruz
                    resultStr += (char) data;
                }
                return resultStr;
            } catch (Exception e) {
                // A null here makes the JSONArray parse fail, so the error toast is shown instead
                // of the reading.
                return null;
            }
        }

        void parseResult(String responseStr) {
            super.onPostExecute(responseStr);
            try {
                JSONArray jsonArray = new JSONArray(responseStr);
                // Each element overwrites the same fields, so with several elements the last one
                // wins. An empty array leaves the fields null, and showResult then throws into the
                // catch.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
                    cardName = jsonObjectItem.getString("t1isim");
                    cardImageUrl = jsonObjectItem.getString("t1url");
                    resultText1 = jsonObjectItem.getString("sonuc1");
                    reversed = jsonObjectItem.getString("v1");
                    resultText2 = jsonObjectItem.getString("t1kisi");
                    resultText3 = jsonObjectItem.getString("sonuc1konu");
                }
                // Called inside the try, so any failure while filling the views also ends in the
                // toast.
                showResult();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Bir hata oluştu, falınız gösterilemedi.", Toast.LENGTH_LONG).show();
            }
        }
    }
    private class KrediliImageTask extends AsyncTask {
        ImageView imageView;

        public KrediliImageTask(ImageView imageView) {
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
                // On any failure bm stays null, and that null is still passed to onPostExecute.
                bm = BitmapFactory.decodeStream(new URL(url).openStream());
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return bm;
        }

        protected void showBitmap(final Bitmap bm) {
            // A null bitmap from a failed download is handed straight to the view.
            imageView.setImageBitmap(bm);
        }
    }

}
