/*
 * Tarot entry screen that reads the session username from the "fal" preferences and routes taps.
 * The free reading opens for anyone. The credit reading, credit purchase and reward ad need a
 * logged-in user and otherwise send the user to GirisActivity. Every navigation finishes this
 * activity, back returns to AnasayfaActivity, and the home and credit intents carry "nerden"="4".
 */
package com.galmefen.falime;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class TarotActivity extends AppCompatActivity {

    CreditManager adManager;

    ImageView freeCard1;
    ImageView freeCard2;
    ImageView freeCard3;
    ImageView paidCard1;

    int tapCount=0;
    int tapCountSecond=0;

    /**
     * Stays "" until onCreate reads the session; after that, "-1" means logged out.
     */
    String userName = "";

    public void geri(View v)
    {
        Intent ga = new Intent(getApplicationContext(), AnasayfaActivity.class);
        startActivity(ga);
        finish();
    }

    public void kredili(View v)
    {
        Intent tk;
        if(userName.equals("-1"))
        {
            tk = new Intent(getApplicationContext(), GirisActivity.class);

        }
        else {
            tk = new Intent(getApplicationContext(), TarotKrediliActivity.class);
        }
        startActivity(tk);
        finish();
    }
    /**
     * The free reading has no login check, unlike kredili.
     */
    public void ucretsiz(View v)
    {
        Intent tu = new Intent(getApplicationContext(), TarotUcretsizActivity.class);
        startActivity(tu);
        finish();
    }
    public void menuanasayfa(View v)
    {
        Intent ma = new Intent(getApplicationContext(), AnasayfaActivity.class);
        ma.putExtra("nerden", "4");
        startActivity(ma);
        finish();
    }
    public void menukredi(View v)
    {
        Intent mk;
        if(userName.equals("-1"))
        {
            mk = new Intent(getApplicationContext(), GirisActivity.class);
        }
        else {
            mk = new Intent(getApplicationContext(), KrediAlActivity.class);
            mk.putExtra("nerden", "4");
        }
        startActivity(mk);
        finish();
    }
    public void menureklam(View v)
    {
        if(userName.equals("-1"))
        {
            Intent mr = new Intent(getApplicationContext(), GirisActivity.class);
            startActivity(mr);
            finish();
        }
        else {
            // Reached only with a real username, because the "-1" case is routed to login above.
            adManager.showRewardAd(userName);
        }
    }

    @Override
    public void onBackPressed() {

        Intent ga = new Intent(getApplicationContext(), AnasayfaActivity.class);
        startActivity(ga);
        finish();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarot);

        adManager = new CreditManager();
        // Initialized in onCreate so menureklam has a manager ready when tapped.
        adManager.initialize(this);

        //kullanici verilerini almak için oturum sistemini kullan.
        SharedPreferences oturum = getSharedPreferences("fal", MODE_PRIVATE);
        // Falls back to "-1" when no login is stored, which the handlers above treat as a guest.
        userName = oturum.getString("kullanici_adi", "-1");

        freeCard1 = findViewById(R.id.imageViewucretsiz1);
        freeCard2 = findViewById(R.id.imageViewucretsiz2);
        freeCard3 = findViewById(R.id.imageViewucretsiz3);
        paidCard1 = findViewById(R.id.imageViewkredili1);


    }

}
