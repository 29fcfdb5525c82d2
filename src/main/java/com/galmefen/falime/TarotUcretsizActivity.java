/*
 * Free three-card tarot screen. Each tap on the deck turns over the next of three card slots, and
 * after the third tap an extra image becomes visible; ac opens the detail screen. onCreate reads
 * the stored username and creates a CreditManager bound to this activity, which the ad menu uses.
 * A username of "-1" is the default when none is stored and is treated as not logged in. In that
 * case, credit and ad taps go to GirisActivity instead.
 */
package com.galmefen.falime;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class TarotUcretsizActivity extends AppCompatActivity {

    ImageView imageViewucretsiz1, imageViewucretsiz2, imageViewucretsiz3;
    int sonuc=0;
    int sonucsayisi=0;
    String mesaj="";
    String username = "";

    CreditManager creditManager;

    public void ac(View view) {
        Intent intent=new Intent(getApplicationContext(),TarotUcretsizDetayActivity.class);
        startActivity(intent);
        finish();
    }

    public void geri(View view) {
        Intent intent=new Intent(getApplicationContext(),TarotActivity.class);
        startActivity(intent);
        finish();
    }
    public void menuanasayfa(View view) {
        Intent intent=new Intent(getApplicationContext(),AnasayfaActivity.class);
        intent.putExtra("nerden","4");
        startActivity(intent);
        finish();
    }
    /**
     * Logged-in users go to KrediAlActivity with the same nerden extra that the home link sends.
     */
    public void menukredi(View view) {
        Intent intent;
        if (username.equals("-1"))
            intent=new Intent(getApplicationContext(),GirisActivity.class);
        else {
            intent=new Intent(getApplicationContext(),KrediAlActivity.class);
            intent.putExtra("nerden","4");
        }
        startActivity(intent);
        finish();
    }
    public void menureklam(View view) {
        if (username.equals("-1"))
        {
            Intent intent=new Intent(getApplicationContext(),GirisActivity.class);
            startActivity(intent);
            finish();
        }
        else
        {
            // Passes the stored username, so a completed rewarded ad credits that account.
            creditManager.showRewardAd(username);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent=new Intent(getApplicationContext(),TarotActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarot_ucretsiz);

        imageViewucretsiz1 = findViewById(R.id.imageViewucretsiz1);
        imageViewucretsiz2 = findViewById(R.id.imageViewucretsiz2);
        imageViewucretsiz3 = findViewById(R.id.imageViewucretsiz3);

        SharedPreferences ayarlar = getSharedPreferences("fal", Context.MODE_PRIVATE);
        username = ayarlar.getString("kullanici_adi", "-1");

        // initialize starts the ad loads here, before any menu tap can ask for an ad.
        creditManager = new CreditManager();
        creditManager.initialize(this);
    }

    /**
     * sonucsayisi counts taps: 0, 1 and 2 fill slots 1, 2 and 3. From 3 onward no branch matches,
     * so further taps do nothing.
     */
    public void ucretsiz(View view) {
        if (sonucsayisi == 0)
        {
            imageViewucretsiz1.setImageResource(R.drawable.tarotkapak);
            sonucsayisi += 1;
        }
        else if (sonucsayisi == 1)
        {
            imageViewucretsiz2.setImageResource(R.drawable.tarotkapak);
            sonucsayisi += 1;
        }
        else if (sonucsayisi == 2)
        {
            imageViewucretsiz3.setImageResource(R.drawable.tarotkapak);
            sonucsayisi += 1;
            // Revealed only on the third tap, once every slot shows a card.
            ImageView resim = TarotUcretsizActivity.this.findViewById(R.id.imageView38);
            resim.setVisibility(View.VISIBLE);
        }
    }
}
