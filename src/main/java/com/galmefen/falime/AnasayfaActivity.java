/*
 * Home screen that opens the coffee, tarot and dice screens and starts NotificationService. Each
 * handler opens its screen and then finishes this one.
 */
package com.galmefen.falime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class AnasayfaActivity extends AppCompatActivity {

    public void kahve(View v) {
        Intent kf = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(kf);
        // Because this screen is finished, pressing back on the opened screen does not return
        // here. The same holds for the two handlers below.
        finish();
    }

    public void tarot(View v) {
        Intent tf = new Intent(getApplicationContext(), TarotActivity.class);
        startActivity(tf);
        finish();
    }

    public void zar(View v) {
        Intent zf = new Intent(getApplicationContext(), ZarFaliActivity.class);
        startActivity(zf);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anasayfa);

        //arkada bildirim servisini başlat.
        startService(new Intent(getApplicationContext(), NotificationService.class));
    }
}
