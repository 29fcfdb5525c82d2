/*
 * Shows one entry fetched from the web service by its id. onCreate sets up the credit manager and
 * a banner ad, takes the id from the launching intent and starts FetchFalTask. That task downloads
 * a JSON array on a background thread. Back on the UI thread, it copies each entry's values into
 * the activity's string fields, and populateViews then turns the numeric codes into Turkish
 * labels. The button handlers resize the question text, open the app's store page, or return to
 * MainActivity.
 */
package com.galmefen.falime;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class FalDetayActivity extends AppCompatActivity {
    /**
     * These fields start empty so the equals checks in populateViews always compare non-null
     * strings, even before any download; parseJson overwrites them.
     */
    String falId ="";
    String userName = "";
    String price = "";
    String credits = "";
    String topic = "";
    String maritalStatus = "";
    String jobStatus = "";
    String date = "";
    String entryId = "";
    CreditManager creditManager;
    private AdView adView;
    /**
     * Text size in sp for the question TextView, shared by buyult and kucult. Each tap moves it by
     * one from 18, so two buyult taps give 20.
     */
    int textSize = 18;
    public void buyult(View view)
    {
       textSize++;
       TextView askText = findViewById(R.id.textViewAskText);
       askText.setTextSize(textSize);
    }
    /**
     * Starts a fresh MainActivity and finishes this one instead of popping the back stack;
     * onBackPressed does the same.
     */
    public void geri(View view)
    {
        Intent intent =new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }
    public void loadFal()
    {
       // A new task is built on each call because an AsyncTask instance can run only once. An
       // exception from execute is swallowed, which leaves the views unfilled.
       FetchFalTask falTask = new FetchFalTask();
       // falId comes from the "id" extra read in onCreate, so onCreate must have run first.
       String url = "https://webservice.example/fal/fallari-getir-tek.php?id=" + falId;
       // Passing the String[] itself as the varargs array is what lets doInBackground cast its
       // Object[] back to String[].
       String[] params = {url};
       try {
           falTask.execute(params);
       }
       catch (Exception ignore)
       {

       }

    }
    public void kucult(View view)
    {
        textSize--;
        TextView askText = findViewById(R.id.textViewAskText);
        askText.setTextSize(textSize);
    }
    /**
     * Must run on the UI thread, as it does from onPostExecute, and only after onCreate has set
     * creditManager. The image ends as logo2 only when credits is "125". For "50" and every other
     * value it ends as logo, because the else of the second if runs for them.
     */
    public void populateViews()
    {
        creditManager.showInterstitial();
        if (credits.equals("50"))
        {
             ImageView imageView = findViewById(R.id.imageView4);
             imageView.setImageResource(R.drawable.logo);
        }
        if (credits.equals("125"))
        {
            ImageView imageView = findViewById(R.id.imageView4);
            imageView.setImageResource(R.drawable.logo2);
        }
        else
        {
            ImageView imageView = findViewById(R.id.imageView4);
            imageView.setImageResource(R.drawable.logo);
        }
        TextView textName = findViewById(R.id.textViewIsim);
        TextView textTopic = findViewById(R.id.textViewKonu);
        TextView textMaritalStatus = findViewById(R.id.textViewMedeniHal);
        TextView textJobStatus = findViewById(R.id.textViewIsDurumu);
        TextView textDate = findViewById(R.id.textViewTarih);
        TextView textEntryId = findViewById(R.id.textViewAskText);
        textName.setText("Merhaba " + userName);
        // Codes are the 1-based spinner positions sent by FalGonderActivity, so "2" is the second
        // topic. A code outside the listed ones leaves that label as the layout set it.
        if (topic.equals("1"))
            textTopic.setText("Aşk");
        if (topic.equals("2"))
            textTopic.setText("Sağlık");
        if (topic.equals("3"))
            textTopic.setText("Kariyer/Para");
        if (maritalStatus.equals("1"))
            textMaritalStatus.setText("İlişkisi Yok");
        if (maritalStatus.equals("2"))
            textMaritalStatus.setText("İlişkisi Var");
        if (maritalStatus.equals("3"))
            textMaritalStatus.setText("Evli");
        if (maritalStatus.equals("4"))
            textMaritalStatus.setText("Platonik");
        if (jobStatus.equals("1"))
            textJobStatus.setText("Okuyor");
        if (jobStatus.equals("2"))
            textJobStatus.setText("Çalışıyor");
        if (jobStatus.equals("3"))
            textJobStatus.setText("İş Bakıyor");
        if (jobStatus.equals("4"))
            textJobStatus.setText("İlgilenmiyor");
        // The date and entryId are shown exactly as received. entryId goes into the same TextView
        // that buyult and kucult resize.
        textDate.setText(date);
        textEntryId.setText(entryId);
    }
    @Override
    public void onBackPressed() {
        Intent intent =new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Raw AsyncTask: the params and the result are plain Objects, so doInBackground and
     * onPostExecute cast them to String[] and String.
     */
    private class FetchFalTask extends AsyncTask
    {
        protected void parseJson(String jsonString)
        {
            super.onPostExecute(jsonString);
            try {
                // If the array holds several objects, each one overwrites the fields, so the last
                // one is shown. An empty array leaves the fields as they were and still calls
                // populateViews.
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i=0;i<jsonArray.length();i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    userName = jsonObject.getString("isim");
                    price = jsonObject.getString("fiyat");
                    credits = jsonObject.getString("kredi");
                    topic = jsonObject.getString("fal_konusu");
                    maritalStatus = jsonObject.getString("medeni_hal");
                    jobStatus = jsonObject.getString("is_durumu");
                    entryId = jsonObject.getString("giris_id");
                    date = jsonObject.getString("tarih");


                }
                // An exception from parsing, from getString on a missing key, or from
                // populateViews lands in the catch below, so the user sees a toast instead of a
                // crash.
                populateViews();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Bir hata oluştu, lütfen tekrar deneyin.", Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * Runs on the background thread. Any failure to open or read the connection returns null,
         * and parseJson then receives that null.
         */
        protected String download(String... url)
        {
            try {
               URL _url = new URL(url[0]);
               HttpURLConnection connection = (HttpURLConnection)_url.openConnection();
               InputStream stream = connection.getInputStream();
               InputStreamReader reader = new InputStreamReader(stream);
               // Reading stops when read returns -1 at end of stream, and also at a character
               // whose code is zero. The reader decodes with the platform default charset.
               int data = reader.read();
               String content = "";
               char ch = ' ';
               // read the whole response character by character
               while(data >0)
               {
                   ch = (char)data;
                   content +=ch;
                   data = reader.read();
               }
               return content;
            } catch (Exception ignored)  {

            }
            return null;
        }
        @Override
        protected Object doInBackground(Object[] params) {
            return download((String[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            parseJson((String)o);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fal_detay);
        // creditManager must exist before loadFal runs, because populateViews calls it when the
        // download finishes.
        creditManager = new CreditManager();
        creditManager.initialize(this);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // getExtras returns null when the intent carries no extras, so this activity must be
        // started with an "id" extra.
        falId = getIntent().getExtras().getString("id");
        loadFal();
    }
    public void puanver(View view)
    {
        // Tries the store app's market scheme first. If no activity can handle it, the
        // ActivityNotFoundException branch opens the store's web page for the same package
        // instead.
        String packageName = getPackageName();
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName));
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            startActivity(intent);
        }
    }
}
