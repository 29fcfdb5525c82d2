/*
 * Second step of a request. It takes the first step's choices from the intent extras and the
 * stored username from the "fal" preferences, and lets the user pick a cost of 50 or 125 with tik1
 * or tik2. On gonder it compares that cost with the credit balance. When the balance is enough, it
 * sends every value as query parameters in one GET request through SubmitFalTask. It then shows a
 * toast, sets an alarm that hands a notification to NotificationPublisher later, and returns to
 * MainActivity.
 */
package com.galmefen.falime;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;

public class FalGonder_2Activity extends AppCompatActivity {

    String credit = "";
    String gender;
    String topic;
    String name;
    String maritalStatus;
    String jobStatus;
    String username;
    int notificationCount = 0;
    int pendingCount = 0;
    int retryCount = 0;
    int sentCount = 0;
    /**
     * Cost in credits of the chosen option. It starts at 50, the value tik1 sets, so sending
     * without tapping either option uses 50.
     */
    int cost = 50;
    int lastError = 0;

    /**
     * Tapping the notification opens MainActivity through a PendingIntent with request code 0, and
     * auto-cancel removes it once tapped. The title and text are fixed strings.
     */
    private Notification getNotification(String content) {
        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle("Falime | Kahve Falı");
        builder.setContentText("Falınız Yorumlandı!");
        builder.setAutoCancel(true);
        builder.setTicker("geliyor.");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(
                this.getResources(), R.mipmap.ic_launcher));
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        builder.setContentIntent(pendingIntent);
        return builder.build();
    }

    /**
     * notificationCount goes into the extras as the id, but the PendingIntent always uses request
     * code 0 with FLAG_UPDATE_CURRENT. A second call therefore updates the same PendingIntent, and
     * AlarmManager.set replaces the earlier alarm instead of adding another.
     */
    private void scheduleNotification(Notification notification, int delay) {
        notificationCount += 1;
        Intent notificationIntent = new Intent(this, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID_KEY, notificationCount);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_KEY, notification);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Time is counted on the elapsed-realtime clock, which keeps running while the device
        // sleeps, and the WAKEUP type wakes the device when the time is reached. A delay of 600000
        // gives a trigger time of now plus 600000 ms.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }
    /**
     * Returns to the first step with the credit as the "kredi" extra, which FalGonderActivity
     * reads in onCreate. The other entries and the photos are not passed, so that step starts
     * empty.
     */
    public void geri(View view)
    {
        Intent intent =new Intent(getApplicationContext(), FalGonderActivity.class);
        intent.putExtra("kredi", credit);
        startActivity(intent);
        finish();
    }
    public void gonder(View view)
    {
        try {
            // parseInt throws for a null or non-numeric credit, and the catch turns that into the
            // generic error toast. For example, credit "100" with cost 125 gives the
            // not-enough-credits toast, while cost 50 goes on to send.
            if (cost <= Integer.parseInt(credit)) {
                submitFal();
                // This toast and the alarm follow as soon as the request has started, not when the
                // server answers. A failed send later shows its own toast from parseResponse.
                Toast.makeText(getApplicationContext(), "Falınız Gönderildi!", Toast.LENGTH_SHORT).show();
                 Notification notification = getNotification("Falınız Yorumlandı!");
                 // notify the user ten minutes later
                 scheduleNotification(notification, 10 * 60 * 1000);
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Krediniz Yetersiz, Lütfen Kredi Alınız!", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception cc)
        {
            Toast.makeText(getApplicationContext(), "Bir hata oluştu, lütfen tekrar deneyin.", Toast.LENGTH_SHORT).show();
        }
    }

    public void submitFal()
    {
        try {
            // Replaces name and username with their UTF-8 URL-encoded forms, so "x y" becomes
            // "x+y". It must run only once per value, because a second pass would encode the
            // percent signs again.
            name = URLEncoder.encode(name, "UTF-8");
            username = URLEncoder.encode(username, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            name = name.replaceAll(" ","+");
        }
        SubmitFalTask task = new SubmitFalTask();
        // The other parameters are numeric codes and are appended as they are. fiyat is always 1,
        // and kredi carries the chosen cost.
        String url = "https://webservice.example/fal/fal-gonder.php?kullaniciadi=" + username + "&isim=" + name + "&fiyat=1&fal_konusu=" + topic + "&cinsiyet=" + gender +
                "&medeni_hal=" + maritalStatus + "&is_durumu=" + jobStatus + "&kredi=" + cost;
        try {
            task.execute(new String[]{url});
        }
        catch (Exception ignore)
        {
        }

    }
    /**
     * Opens KrediAlActivity and finishes this step.
     */
    public void kredial(View view)
    {
        Intent intent =new Intent(getApplicationContext(), KrediAlActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    public void onBackPressed() {
        Intent intent =new Intent(getApplicationContext(), FalGonderActivity.class);
        intent.putExtra("kredi", credit);
        startActivity(intent);
        finish();
    }
    private class SubmitFalTask extends AsyncTask
    {
        protected void parseResponse(String s)
        {
            super.onPostExecute(s);
            try {
                // Nothing is read from the array. The only check is that the response parses as a
                // JSON array; anything else shows the failure toast.
                JSONArray jsonArray = new JSONArray(s);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Falınız Gönderilemedi!", Toast.LENGTH_LONG).show();
            }
        }
        /**
         * Same background download as in FalDetayActivity: null on any exception, otherwise the
         * body up to end of stream or up to a zero character.
         */
        protected String download(String... url)
        {
            try {
                URL _url = new URL(url[0]);
                HttpURLConnection connection = (HttpURLConnection)_url.openConnection();
                InputStream stream = connection.getInputStream();
                InputStreamReader reader = new InputStreamReader(stream);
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
        protected Object doInBackground(Object Objects[]) {
            // execute received a String[] as its varargs array, so this cast succeeds.
            return download((String[])Objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            parseResponse((String)o);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fal_gonder_2);
        SharedPreferences prefs = getSharedPreferences("fal", MODE_PRIVATE);
        // username falls back to "-1" when the preferences hold no "kullanici_adi", and that value
        // is then sent as is.
        username = prefs.getString("kullanici_adi", "-1");
        // getExtras must be non-null; FalGonderActivity.gonder always puts these extras. The
        // credit is shown as the received text.
        Bundle extras = getIntent().getExtras();
        name = extras.getString("isim");
        gender = extras.getString("cinsiyet");
        maritalStatus = extras.getString("medenihal");
        jobStatus = extras.getString("isdurumu");
        topic = extras.getString("falkonusu");
        credit = extras.getString("kredi");
        TextView viewCredits = findViewById(R.id.textView_fal_kredi);
        viewCredits.setText(credit);
    }
    /**
     * tik1 and tik2 set the cost and swap the tikli and tiksiz images on the two option views, so
     * after either tap exactly one of them shows as chosen.
     */
    public void tik1(View view)
    {

        cost = 50;
        Toast.makeText(getApplicationContext(), "Falime Bacı Seçildi.", Toast.LENGTH_SHORT).show();
        ImageView buttonBac = findViewById(R.id.imageView29);
        buttonBac.setImageResource(R.drawable.tikli);
        ImageView buttonHacer = findViewById(R.id.imageView30);
        buttonHacer.setImageResource(R.drawable.tiksiz);
    }
    public void tik2(View view)
    {
        cost = 125;
        Toast.makeText(getApplicationContext(), "Hacer Ana Seçildi.", Toast.LENGTH_SHORT).show();
        ImageView buttonHacer = findViewById(R.id.imageView30);
        buttonHacer.setImageResource(R.drawable.tikli);
        ImageView buttonBac = findViewById(R.id.imageView29);
        buttonBac.setImageResource(R.drawable.tiksiz);
    }
}
