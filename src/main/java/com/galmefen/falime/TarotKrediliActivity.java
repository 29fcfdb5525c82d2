/*
 * Paid tarot screen. The user picks a topic in a spinner and taps the card once to flip it and
 * reveal a send image. The user then confirms a dialog that deducts 10 credits and opens
 * TarotKrediliDetayActivity. The spinner shows topicLabels but stores the matching entry of
 * topicValues in selectedTopic, and that code is what is passed on as "konu". The session username
 * and CreditManager are set up in onCreate.
 */
package com.galmefen.falime;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class TarotKrediliActivity extends AppCompatActivity {

    CreditManager adManager;

    ImageView paidCard;

    private Spinner topicSpinner;
    private ArrayAdapter<String> topicAdapter;
    int selectionIndex = 0;

    /**
     * Counts card flips; only the value 0 allows a flip.
     */
    int flipCount=0;

    /**
     * Empty until the spinner reports a selection. This value is what the detail screen receives
     * as "konu".
     */
    String selectedTopic="";
    String userName = "";

    /**
     * Parallel to topicLabels by index. For example, choosing the label at index 1 stores "2".
     */
    String[] topicValues ={"1","2","3"};
    String[] topicLabels ={"Aşk","Kariyer","Para"};

    /**
     * In the confirmation dialog, "Evet!" is wired to the negative button and "Hayır!" to the
     * positive one. The deduction and navigation therefore live in the negative-button listener,
     * while the positive one only closes the dialog.
     */
    public void ac(View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle("Falime");
        builder.setMessage("Tarot Falına 10 kredi karşılığında bakılacaktır. Onaylıyor musunuz?");
        builder.setNegativeButton("Evet!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The deduction uses a new CreditManager with the username and the amount 10. The
                // code checks no outcome before the toast and navigation that follow.
                CreditManager creditManager = new CreditManager();
                creditManager.reduceCredits(userName, 10);
                Toast.makeText(getApplicationContext(), "10 Kredi çekildi!", Toast.LENGTH_SHORT).show();


                Intent intent = new Intent(getApplicationContext(), TarotKrediliDetayActivity.class);
                intent.putExtra("konu", selectedTopic);
                startActivity(intent);
                finish();
            }
        });
        builder.setPositiveButton("Hayır!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    public void geri(View v)
    {
        Intent ga = new Intent(getApplicationContext(), TarotActivity.class);
        startActivity(ga);
        finish();
    }

    public void kredili(View v)
    {
        // Makes the flip happen once: the first tap swaps the card image and shows the send image,
        // and later taps do nothing.
        if(flipCount==0)
        {
            paidCard.setImageResource(R.drawable.paraliarkakapak);
            flipCount++;
            ImageView imageView=findViewById(R.id.imageView42gonder);
            imageView.setVisibility(View.VISIBLE);
        }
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
            // Reached only for a logged-in user; the "-1" case goes to login instead.
            adManager.showRewardAd(userName);
        }

    }

    @Override
    public void onBackPressed() {

        Intent ga = new Intent(getApplicationContext(), TarotActivity.class);
        startActivity(ga);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarot_kredili);

        //kullanici verilerini almak için oturum sistemini kullan.
        SharedPreferences oturum = getSharedPreferences("fal", MODE_PRIVATE);
        // "-1" here is the logged-out marker that menukredi and menureklam check.
        userName = oturum.getString("kullanici_adi", "-1");

        adManager=new CreditManager();
        adManager.initialize(this);

        paidCard = findViewById(R.id.imageViewkredili1);
        topicSpinner = findViewById(R.id.spinner6);


        topicAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_checked, topicLabels);
        topicSpinner.setAdapter(topicAdapter);

        // Index i from the spinner maps straight into topicValues, so both arrays must keep the
        // same length and order.
        topicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                //alınan veriler alındı selectedTopic'te.
                selectedTopic=topicValues[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

}
