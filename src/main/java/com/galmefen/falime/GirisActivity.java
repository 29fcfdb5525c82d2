/*
 * Sign-in stand-in: the app's sign-in service can't be had here. It asks only for a user name,
 * with no password and no server call, and keeps it as the session that every screen reads.
 */
package com.galmefen.falime;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class GirisActivity extends AppCompatActivity {

    public void giris(View v) {
        EditText editText = findViewById(R.id.editTextKullaniciAdi);
        String name = editText.getText().toString();
        // Only a completely empty name is refused, and nothing is stored in that case. A name made
        // of spaces passes.
        if (name.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Kullanıcı Adı Boş Bırakılamaz!", Toast.LENGTH_SHORT).show();
            return;
        }
        //oturumu aç.
        SharedPreferences.Editor editor = getSharedPreferences("fal", MODE_PRIVATE).edit();
        // KrediAlActivity reads this same file and key, and StandIn.signIn writes them. A stored
        // value here is what the screens treat as signed in.
        editor.putString("kullanici_adi", name);
        // commit writes synchronously, so the name is stored before AnasayfaActivity and the
        // screens after it read it.
        editor.commit();

        Intent ga = new Intent(getApplicationContext(), AnasayfaActivity.class);
        startActivity(ga);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giris);
    }
}
