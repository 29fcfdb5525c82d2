/*
 * Shows the logged-in user's fortune list, credit balance and remaining daily sends, and routes
 * button taps to other screens. onCreate reads the username from the "fal" preferences, where "-1"
 * means logged out, and for a logged-in user starts two AsyncTasks. CreditInfoTask fills credits
 * and fortuneCounter; FortuneListTask refills the parallel fortune arrays and rebuilds the
 * ListView adapter. Both tasks download on a worker thread and parse JSON in onPostExecute on the
 * UI thread, where the list and credit fields are written. The button handlers parse the credits
 * and fortuneCounter strings on every tap, so those handlers only succeed after CreditInfoTask has
 * returned.
 */
package com.galmefen.falime;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefresh;

    TextView greetingText;
    TextView creditText;

    /**
     * Parallel arrays indexed by list position. FortuneListTask reallocates all seven to the
     * response length, and the item click listener reads fortuneResults and fortuneIds at the same
     * position.
     */
    String[] fortuneIds;
    String[] fortuneNames;
    String[] fortuneSubjects;
    String[] fortuneCredits;
    String[] fortuneDates;
    String[] fortuneSystemDates;
    String[] fortuneResults;

    ListView listView;
    FortuneListAdapter adapter;
    CreditManager adManager;

    String userName = "";
    /**
     * These keep the server's strings. They stay empty until CreditInfoTask returns, and while
     * empty the Integer.parseInt calls below throw.
     */
    String credits = "";
    String fortuneCounter = "";
    /**
     * Set from the response length and used only to size the fortune arrays.
     */
    int fortuneCount = 0;

    @Override
    public void onRefresh() {

        // Stops the spinner at once. The two reloads below run asynchronously, so this toast
        // appears before any new data arrives.
        swipeRefresh.setRefreshing(false);
        refreshUserInfo();
        loadFortunes();

        Toast.makeText(this, "Sayfa Yenilendi.", Toast.LENGTH_LONG).show();

    }

    /**
     * Decides whether a new fortune can be sent. A logged-out user goes to login; otherwise the
     * user needs at least one remaining daily send and at least 50 credits. Example:
     * fortuneCounter "1" and credits "60" give 2 - 1 = 1 remaining and 60 > 49, so
     * FalGonderActivity opens with the credit string as an extra.
     */
    public void falekle(View v) {

        try {
            Intent fg;
            if (!userName.equals("-1"))
            {
                int sayac = 2;
                // The daily limit is the constant 2, and fortuneCounter is the count the server
                // reports as already used.
                int hesaplananSayac = sayac - Integer.parseInt(fortuneCounter);

                if (hesaplananSayac > 0) {
                    if (Integer.parseInt(credits) > 49) {
                        fg = new Intent(getApplicationContext(), FalGonderActivity.class);
                        fg.putExtra("kredi", credits);
                    } else {
                        Toast.makeText(getApplicationContext(), "Fal gönderebilmek için min 50 Falparanız olmalıdır.", Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Günlük 2 fal gönderme hakkınız bitmiştir. ", Toast.LENGTH_LONG).show();
                    return;
                }

            } else {
                fg = new Intent(getApplicationContext(), GirisActivity.class);
            }
            // Both successful branches start the next screen and then close this one.
            startActivity(fg);
            finish();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Lütfen bekleyiniz...", Toast.LENGTH_LONG).show();
        }
    }

    public void geri(View v) {
        Intent ga = new Intent(getApplicationContext(), AnasayfaActivity.class);
        startActivity(ga);
        finish();
    }

    /**
     * Starts the credit and counter fetch with the URL-encoded username in the query. An AsyncTask
     * runs only once, so each call creates a new task.
     */
    public void refreshUserInfo() {
        //kredi ve sayaç bilgileri için
        CreditInfoTask refreshTask = new CreditInfoTask();
        try {
            refreshTask.execute(new String[]{"https://service.example/fal/uyelik/kullanici-bilgileri.php?kullanici="
                    + URLEncoder.encode(userName, "UTF-8")});
        } catch (Exception e) {
        }

    }

    public void kalan(View v) {
        try {
            int sayac = 2;
            // Uses the same 2 - fortuneCounter rule as falekle. Before data arrives the parse
            // fails and no toast is shown.
            int hesaplananSayac = sayac - Integer.parseInt(fortuneCounter);
            Toast.makeText(getApplicationContext(), "Günlük kalan fal hakkınız : " + hesaplananSayac, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }

    }

    public void kredial(View v) {
        //eğer kullanıcı giriş yapmamışsa önce giriş yapsın.
        Intent i;
        if (userName.equals("-1")) {
            i = new Intent(getApplicationContext(), GirisActivity.class);
        } else {
            i = new Intent(getApplicationContext(), KrediAlActivity.class);
            // Sends the same "nerden" value, "2", that menuanasayfa and menukredi send from this
            // screen.
            i.putExtra("nerden", "2");
        }
        startActivity(i);
        finish();

    }

    //kredi ve sayaç değerler görünümünü günceller
    public void updateCreditViews() {
        // CreditInfoTask calls this after parsing. Because it ends with loadFortunes, a
        // pull-to-refresh fetches the list twice: once from onRefresh and once from here.
        TextView creditView = findViewById(R.id.textView_fal_kredi);
        creditView.setText(credits);
        TextView sayacView = findViewById(R.id.textView_fal_sayac);

        try {
            // Shows the remaining daily sends; for example, counter "2" shows 0.
            sayacView.setText("" + (2 - Integer.parseInt(fortuneCounter)));
        } catch (Exception e) {
        }

        //fal listesi yeniden yüklensin
        loadFortunes();
    }

    //faların listesini indir
    public void loadFortunes() {
        FortuneListTask listTask = new FortuneListTask();
        try {
            listTask.execute(new String[]{"https://service.example/fal/fallari-getir.php?kullaniciadi="
                    + URLEncoder.encode(userName, "UTF-8")});
        } catch (Exception e) {
        }
    }

    /**
     * Raw AsyncTask. doInBackground runs download on a worker thread. The Object overload of
     * onPostExecute casts the result to String and forwards it to the String overload on the UI
     * thread.
     */
    private class CreditInfoTask extends AsyncTask
    {

        protected String download(String... strings) {
            String result = "";
            URL url;
            HttpURLConnection connection;
            InputStreamReader inputStreamReader;

            try {
                url = new URL(strings[0]);
                connection = (HttpURLConnection) url.openConnection();
                inputStreamReader = new InputStreamReader(connection.getInputStream());
                int data = inputStreamReader.read();

                // Appends one char at a time until read returns a non-positive value, which
                // includes -1 at end of stream. The reader uses the default charset.
                while (data > 0) {
                    char ch = (char) data;
                    result = result + ch;
                    data = inputStreamReader.read();
                }
                return result;

            } catch (Exception e) {
                // On any failure download returns null. new JSONArray(null) then throws in
                // onPostExecute, and the user sees the error toast.
                return null;
            }


        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            //json parsing.
            try {
                JSONArray arr = new JSONArray(s);

                // With several objects, the last object's values win. An empty array leaves
                // credits and fortuneCounter unchanged but still refreshes the views.
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jsonPart = arr.getJSONObject(i);
                    credits = jsonPart.getString("kredi");
                    fortuneCounter = jsonPart.getString("sayac");
                }
                updateCreditViews();

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Bir hata oluştu, lütfen tekrar deneyin.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {

            return download((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onPostExecute((String) o);
        }
    }

    public void menuanasayfa(View v) {
        Intent ma = new Intent(getApplicationContext(), AnasayfaActivity.class);
        ma.putExtra("nerden", "2");
        startActivity(ma);
        finish();
    }

    public void menukredi(View v) {
        Intent mk;
        if (userName.equals("-1")) {
            mk = new Intent(getApplicationContext(), GirisActivity.class);
        } else {
            mk = new Intent(getApplicationContext(), KrediAlActivity.class);
            mk.putExtra("nerden", "2");
        }
        startActivity(mk);
        finish();
    }

    public void menureklam(View v) {

        if (userName.equals("-1")) {
            Intent i = new Intent(getApplicationContext(), GirisActivity.class);
            startActivity(i);
            finish();
        } else {

            //kredileri, ödül sunucuya eklenince CreditManager günceller.
            adManager.showRewardAd(userName);
        }
    }

    public void showFortuneList() {
        listView = findViewById(R.id.listviewyeni);
        // Builds a new adapter from the current arrays. It is called only after FortuneListTask
        // has refilled all seven arrays.
        adapter = new FortuneListAdapter(this, fortuneNames, fortuneSubjects, fortuneCredits, fortuneDates, fortuneResults);
        listView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {

        Intent ga = new Intent(getApplicationContext(), AnasayfaActivity.class);
        startActivity(ga);
        finish();
    }

    private AdView adView;

    /**
     * Sets up the swipe listener and CreditManager before reading the session. Both network loads
     * start only for a logged-in user, so a guest sees "0" credits and an empty list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        swipeRefresh = findViewById(R.id.yenileme_nesnesi);
        swipeRefresh.setOnRefreshListener(this);

        adManager = new CreditManager();
        adManager.initialize(this);

        //reklam sistemi
        MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");
        //Reklamımız AdView nesnesi referansına bağlanır.
        adView = findViewById(R.id.adView);
        //reklamımız isteği tanımlanır.
        AdRequest adRequest = new AdRequest.Builder().build();
        //reklamımız yüklenir.
        adView.loadAd(adRequest);

        //kullanici verilerini almak için oturum sistemini kullan.
        SharedPreferences oturum = getSharedPreferences("fal", MODE_PRIVATE);
        // "-1" is the logged-out marker that every handler in this class checks.
        userName = oturum.getString("kullanici_adi", "-1");

        greetingText = findViewById(R.id.textView_main_merhaba);
        creditText = findViewById(R.id.textView_fal_kredi);
        if (userName.equals("-1")) {
            greetingText.setText("Merhaba");
            creditText.setText("0");
        } else {
            greetingText.setText("Merhaba " + userName);
            refreshUserInfo();
            loadFortunes();
        }

        listView = findViewById(R.id.listviewyeni);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  //liste ögeleri seçilince ne olacak
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only fortunes whose "deger" field is the string "true" open the detail screen
                // with their id. Other fortunes only show a toast.
                if (fortuneResults[position].equals("true"))
                {
                    Intent falDetayGit = new Intent(getApplicationContext(), FalDetayActivity.class);
                    falDetayGit.putExtra("id", fortuneIds[position]);
                    finish();
                    startActivity(falDetayGit);
                } else {
                    Toast.makeText(getApplicationContext(), "Daha yorumlanmadı.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Uses the same download and dispatch pattern as CreditInfoTask, but parses the fortune list.
     */
    private class FortuneListTask extends AsyncTask
    {
        protected String download(String... strings) {
            String result = "";
            URL url;
            HttpURLConnection connection;
            InputStreamReader inputStreamReader;

            try {
                url = new URL(strings[0]);
                connection = (HttpURLConnection) url.openConnection();
                inputStreamReader = new InputStreamReader(connection.getInputStream());
                int data = inputStreamReader.read();

                while (data > 0) {
                    char ch = (char) data;
                    result = result + ch;
                    data = inputStreamReader.read();
                }
                return result;

            } catch (Exception e) {
                return null;
            }


        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            //json parsing.
            try {
                JSONArray arr = new JSONArray(s);

                System.out.println("+-+--+-++--+-+-+--+--+" + arr.length());
                // All seven arrays are reallocated before filling. For example, three JSON objects
                // give arrays of length 3 indexed 0 to 2, and an empty array gives a list with no
                // rows.
                fortuneCount = arr.length();
                fortuneIds = new String[fortuneCount];
                fortuneNames = new String[fortuneCount];
                fortuneSubjects = new String[fortuneCount];
                fortuneCredits = new String[fortuneCount];
                fortuneDates = new String[fortuneCount];
                fortuneSystemDates = new String[fortuneCount];
                fortuneResults = new String[fortuneCount];

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jsonPart = arr.getJSONObject(i);
                    fortuneIds[i] = jsonPart.getString("id");
                    fortuneNames[i] = jsonPart.getString("isim");
                    fortuneSubjects[i] = jsonPart.getString("konu");
                    fortuneCredits[i] = jsonPart.getString("kredi");
                    fortuneDates[i] = jsonPart.getString("faltarih");
                    fortuneSystemDates[i] = jsonPart.getString("sistemtarih");
                    fortuneResults[i] = jsonPart.getString("deger");
                }
                showFortuneList();  //liste eleman göster.
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Bir hata oluştu, lütfen tekrar deneyin.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {

            return download((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onPostExecute((String) o);
        }
    }
}
