/*
 * Credit purchase screen that lists falpara packages built from two resource arrays. It charges
 * the chosen price through BillingStandIn and, only when the charge succeeds, records the purchase
 * with CreditManager. The nerden extra, read in onCreate, decides which screen geri and the back
 * button return to.
 */
package com.galmefen.falime;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import billing.BillingStandIn;

public class KrediAlActivity extends AppCompatActivity {

    /**
     * Parallel to prices: package i gives amounts[i] falpara for prices[i] TL.
     */
    int[] amounts;
    int[] prices;
    String userName = "";
    String from = "";

    /**
     * Only "4" returns to TarotActivity. Any other value, including a missing extra (null),
     * returns to MainActivity. Either way this screen is finished.
     */
    public void geri(View v) {
        Intent intent;
        if ("4".equals(from)) {
            intent = new Intent(getApplicationContext(), TarotActivity.class);
        } else {
            intent = new Intent(getApplicationContext(), MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Back always starts a fresh screen through geri instead of just popping this one.
     */
    @Override
    public void onBackPressed() {
        geri(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kredi_al);

        SharedPreferences oturum = getSharedPreferences("fal", MODE_PRIVATE);
        // Falls back to "-1" when nobody has signed in, and that value is then passed to
        // addCredits as the user name.
        userName = oturum.getString("kullanici_adi", "-1");
        from = getIntent().getStringExtra("nerden");

        amounts = getResources().getIntArray(R.array.kredi_miktarlari);
        prices = getResources().getIntArray(R.array.kredi_fiyatlari);
        // The loop runs over amounts.length, so prices must be at least as long. For example,
        // amounts 100 and prices 20 give the row "100 Falpara - 20 TL".
        String[] packages = new String[amounts.length];
        for (int i = 0; i < amounts.length; i++) {
            packages[i] = amounts[i] + " Falpara - " + prices[i] + " TL";
        }

        ListView listView = findViewById(R.id.listViewPaketler);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, packages));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (BillingStandIn.charge(prices[position])) {
                    new CreditManager().addCredits(userName, amounts[position], prices[position]);
                    Toast.makeText(getApplicationContext(), amounts[position] + " Falpara Alındı!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Ödeme Alınamadı.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
