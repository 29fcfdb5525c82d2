/*
 * Animates two dice that keep rolling until the user stops them. Each die has its own
 * CountDownTimer that ticks every 100 ms and, while that die's flag is 0, draws a new face and
 * swaps the image. dur1 and dur2 toggle the flags, so one tap freezes a die on its current face
 * and another tap starts it again. The device's Android ID is shown in a text view. Both timers
 * run for 40 minutes and are cancelled in onDestroy.
 */
package com.galmefen.falime;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

public class ZarFaliActivity extends AppCompatActivity {

    /**
     * Last face drawn, 1..6. It stays fixed while the die is stopped.
     */
    int zar1Sonuc=1;
    int zar2Sonuc=1;

    /**
     * 0 means rolling and 1 means stopped. Only dur1 changes it, and each tick reads it.
     */
    int zar1Durum = 0;
    int zar2Durum = 0;

    CountDownTimer zar1Sayac;
    CountDownTimer zar2Sayac;

    public void dur1(View view) {
        if (zar1Durum == 0)		{
            zar1Durum = 1;
        }
        else		{
            zar1Durum = 0;
        }
    }
    public void dur2(View view) {
        if (zar2Durum == 0)		{
            zar2Durum = 1;
        }
        else		{
            zar2Durum = 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zar_fali);

        String Android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        final TextView textViewAndid = findViewById(R.id.textViewAndid); textViewAndid.setText(Android_id);

        final ImageView zar2 = findViewById(R.id.imageViewzar2);
        final ImageView zar1 = findViewById(R.id.imageViewzar1);

        // 2400000 ms at 100 ms per tick is 40 minutes, about 24000 redraws per die if it is never
        // stopped.
        zar1Sayac = new CountDownTimer(2400000, 100) {
            @Override
            public void onTick(long l) {
                if (zar1Durum == 0)		{
                    Random r = new Random();
                    // nextInt(6) gives 0..5, so the face is 1..6, matching the six branches below.
                    zar1Sonuc = r.nextInt(7-1)+1;

                    if (zar1Sonuc == 1)
                        zar1.setImageResource(R.drawable.zarfali1);
                    else if (zar1Sonuc == 2)
                        zar1.setImageResource(R.drawable.zarfali2);
                    else if (zar1Sonuc == 3)
                        zar1.setImageResource(R.drawable.zarfali3);
                    else if (zar1Sonuc == 4)
                        zar1.setImageResource(R.drawable.zarfali4);
                    else if (zar1Sonuc == 5)
                        zar1.setImageResource(R.drawable.zarfali5);
                    else if (zar1Sonuc == 6)
                        zar1.setImageResource(R.drawable.zarfali6);
                }
            }
            @Override
            public void onFinish() {
                // Shown once the 40 minutes run out, even if the die was stopped, since stopping
                // only skips the redraw.
                Toast.makeText(getApplicationContext(), "zaman doldu", Toast.LENGTH_LONG).show();
            }
        };
        zar1Sayac.start();

        zar2Sayac = new CountDownTimer(2400000, 100) {
            @Override
            public void onTick(long l) {

                // Same rule as die one: while zar2Durum is 1, the tick leaves the face and the
                // image unchanged.
                if (zar2Durum == 0)		{
                    Random r = new Random();
                    zar2Sonuc = r.nextInt(7-1)+1;

                    if (zar2Sonuc == 1)
                        zar2.setImageResource(R.drawable.zarfali1);
                    else if (zar2Sonuc == 2)
                        zar2.setImageResource(R.drawable.zarfali2);
                    else if (zar2Sonuc == 3)
                        zar2.setImageResource(R.drawable.zarfali3);
                    else if (zar2Sonuc == 4)
                        zar2.setImageResource(R.drawable.zarfali4);
                    else if (zar2Sonuc == 5)
                        zar2.setImageResource(R.drawable.zarfali5);
                    else if (zar2Sonuc == 6)
                        zar2.setImageResource(R.drawable.zarfali6);
                }
            }
            @Override
            public void onFinish() {
                Toast.makeText(getApplicationContext(), "zaman doldu", Toast.LENGTH_LONG).show();
            }
        };
        zar2Sayac.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super stops further ticks, which would otherwise keep touching the
        // views of a destroyed screen.
        zar1Sayac.cancel();
        zar2Sayac.cancel();
        super.onDestroy();
    }
}
