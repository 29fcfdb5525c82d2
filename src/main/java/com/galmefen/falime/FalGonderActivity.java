/*
 * Collects the first step of a request: a name, four spinner choices and three photos. onCreate
 * asks for storage and camera permissions, reads the "kredi" extra and ties each spinner to a
 * string field. Tapping one of three image slots stores its number in slot and opens a dialog that
 * launches the gallery picker. onActivityResult decodes the chosen image, shows it in that slot's
 * ImageView and sets that slot's flag. gonder checks the name and the three flags, then passes the
 * text fields and the credit to FalGonder_2Activity; the bitmaps themselves stay here.
 */
package com.galmefen.falime;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

public class FalGonderActivity extends AppCompatActivity {
    private   ArrayAdapter<String> adapter;
    private   Spinner  spinner;
    private   ArrayAdapter<String> adapter2;
    private   Spinner  spinner2;
    private   ArrayAdapter<String> adapter3;
    private   Spinner  spinner3;
    private   ArrayAdapter<String> adapter4;
    private   Spinner  spinner4;
    private   Intent upCamera = null;
    private   int currentRequest = 1;
    /**
     * Slot number, 1 to 3, that the next picked image goes to. sec1, sec2 or sec3 set it just
     * before the dialog opens; while it is still 0, a picked image is shown nowhere.
     */
    int slot = 0;
    /**
     * Flags set to 1 once a bitmap has been shown in the matching slot. gonder needs all three to
     * be 1, and nothing here ever sets them back to 0.
     */
    int image1 =0 ;
    int image2 =0 ;
    int image3 =0 ;
    private ImageView imageView1 = null;
    private ImageView imageView2 = null;
    private ImageView imageView3 = null;
    int savedCount = 0;
    private String[] genders = new String[] {"Erkek", "Kadın" };
    private String[] maritalStatuses = new String[] {"İlişkisi Yok", "İlişkisi Var", "Evli", "Platonik" };
    private String[] workStatuses = new String[] {"Okuyor", "Çalışıyor", "İş Arıyor", "İlgilenmiyor" };
    private String[] topics = new String[] {"Aşk", "Sağlık", "Kariyer/Para" };
    /**
     * Spinner choices as 1-based codes. "0" is no option's code and stays until that spinner's
     * onItemSelected fires.
     */
    String gender = "0";
    String maritalStatus = "0";
    String workStatus = "0";
    String topic = "0";
    /**
     * Credit balance received as the "kredi" extra and forwarded unchanged to the next step.
     */
    String credit = "";

    /**
     * Requests all three permissions together, with request code 1, when any one of them is
     * missing. The empty branch means all are already granted. The answer arrives in
     * onRequestPermissionsResult.
     */
    private void katiizinvarmi() {
        Log.d("SearchActivity", "verifyPermissions: asking user for permissions");
        String[] permissions = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE" ,
                "android.permission.CAMERA"
        };
        if(ContextCompat.checkSelfPermission(this.getApplicationContext(), permissions[0] ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this.getApplicationContext(), permissions[1] ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this.getApplicationContext(), permissions[2] ) == PackageManager.PERMISSION_GRANTED){
        }else{
            ActivityCompat.requestPermissions(FalGonderActivity.this,permissions,1);
        }
    }
    /**
     * Only a "Galeri" button is set, so the dialog can only start the system image picker, using
     * request code 1, which is the code onActivityResult's gallery branch expects. The target slot
     * is already stored in slot, because sec1 to sec3 set it before calling this.
     */
    private void resimesecmenusu() {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(FalGonderActivity.this);
        builder.setTitle("Fal Yükleme");
        builder.setMessage("Fincanını nasıl ayarlamak istersin?");

        try {

            builder.setPositiveButton("Galeri", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    startActivityForResult(intent, 1);
                }
            });

            builder.show();
        }
        catch(Exception cc)
        {
            Toast.makeText(getBaseContext(), "Bir hata oluştu lütfen diğer yöntemi deneyin." ,
                    Toast.LENGTH_LONG).show();
        }
    }

    public void geri(View view)
    {
        Intent intent =new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * The name is checked first, so an empty name is reported even when photos are missing. A
     * filled name with only two photos gets the missing-images toast instead.
     */
    public void gonder(View view)
    {
        EditText editText = findViewById(R.id.editTextFalGonderisim);
        String name = editText.getText().toString();
        if (!name.isEmpty()) {
            if (image1 == 1 && image2 == 1 && image3 == 1) {
                // finish removes this step from the stack, so coming back from FalGonder_2Activity
                // starts a new instance, which relies on the credit passed back.
                Intent intent = new Intent(getApplicationContext(), FalGonder_2Activity.class);
                intent.putExtra("isim", name);
                intent.putExtra("cinsiyet", gender);
                intent.putExtra("medenihal", maritalStatus);
                intent.putExtra("isdurumu", workStatus);
                intent.putExtra("falkonusu", topic);
                intent.putExtra("kredi", credit);
                startActivity(intent);
                finish();
            }
            else
            {
                Toast.makeText(getApplicationContext(), "Fincan Görselleri Eklenmemiş!!", Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(getApplicationContext(), "İsim Boş Bırakılamaz!", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Hold the last decoded image and its file path. onActivityResult clears both at the start of
     * every result so a failed attempt cannot reuse an earlier image.
     */
    Bitmap secili_bitmap = null;
    String resimyol = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        secili_bitmap =null;
        resimyol = null;

        // A result that is not RESULT_OK matches neither branch, so cancelling the picker changes
        // nothing. Request code 0 expects a photo saved as temp.jpg in the external storage root.
        if (resultCode==RESULT_OK && requestCode==0)
        {
            File filename = new File(Environment.getExternalStorageDirectory().toString());
            // If no temp.jpg is found, filename still points at the storage directory itself.
            for (File file : filename.listFiles())
            {
                if (file.getName().equals("temp.jpg"))
                {
                    filename = file;
                    break;
                }
            }
            if(!filename.exists()){
                Toast.makeText(getBaseContext(), "Fotoğraf çekilirken hata oluştu" ,
                        Toast.LENGTH_LONG).show();
                return;
            }

            try {
                secili_bitmap = BitmapFactory.decodeFile(filename.getAbsolutePath());

                // The photo is scaled to 400 by 600 before rotating. An EXIF value of 90 or 270
                // degrees therefore yields a 600 by 400 bitmap, while 180 or no orientation tag
                // keeps 400 by 600.
                secili_bitmap = Bitmap.createScaledBitmap(secili_bitmap, 400, 600, true);

                int rotate = 0;
                try {
                    ExifInterface exif = new ExifInterface(filename.getAbsolutePath());
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    // Only the three plain rotations are mapped. Mirrored or other orientations
                    // keep rotate at 0, and a failing EXIF read only logs the exception and also
                    // keeps 0.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With rotate at 0 the matrix leaves the image unturned, so createBitmap keeps the
                // scaled size.
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                secili_bitmap = Bitmap.createBitmap(secili_bitmap, 0, 0, secili_bitmap.getWidth(), secili_bitmap.getHeight(),
                        matrix, true);

                 // The slot decides which ImageView shows the image and which flag is set; slot 0
                 // sets neither.
                 if (slot ==1) {
                    image1 = 1;
                    imageView1.setImageBitmap(secili_bitmap);
                }
                else if (slot ==2) {
                    image2 = 1;
                    imageView2.setImageBitmap(secili_bitmap);
                }
                else if (slot ==3) {
                     image3 = 1;
                     imageView3.setImageBitmap(secili_bitmap);
                 }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        else if(resultCode==RESULT_OK && requestCode==1) {
            if (data != null) {

                try {
                    // Resolves the picked content Uri to a file path through the MediaStore DATA
                    // column, then decodes that file.
                    Uri uri = data.getData();
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(uri, filePath, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    resimyol = c.getString(columnIndex);
                    c.close();
                    secili_bitmap = BitmapFactory.decodeFile(resimyol);

                    // Gallery images are stretched to 400 by 600 without filtering and without
                    // reading EXIF orientation, unlike the camera branch.
                    secili_bitmap = Bitmap.createScaledBitmap(secili_bitmap, 400, 600, false);

                    if (slot ==1) {
                        image1 = 1;
                        imageView1.setImageBitmap(secili_bitmap);
                    }
                    else if (slot ==2) {
                        image2 = 1;
                        imageView2.setImageBitmap(secili_bitmap);
                    }
                    else if (slot ==3) {
                        image3 = 1;
                        imageView3.setImageBitmap(secili_bitmap);
                    }
                } catch (Exception e) {
                    // Any exception in the lookup or decode, such as a null cursor or an
                    // undecodable file, ends here and leaves the slot's flag unchanged.
                    Toast.makeText(getBaseContext(), "Fotoğraf yüklenirken hata oluştu" ,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                // A RESULT_OK that arrives with no Intent is reported as cancelled.
                Toast.makeText(getApplicationContext(), "İptal edildi", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent =new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fal_gonder);
        katiizinvarmi();
        // Requires the "kredi" extra; FalGonder_2Activity's geri and onBackPressed supply it when
        // returning here.
        credit = getIntent().getExtras().getString("kredi");

        // Reads the stored count under "sayi" from the "falime" preferences, 0 when absent.
        SharedPreferences prefs = getSharedPreferences("falime", MODE_PRIVATE);
        savedCount = prefs.getInt("sayi", 0);

        imageView1 = findViewById(R.id.imageView_1);
        imageView2 = findViewById(R.id.imageView_2);
        imageView3 = findViewById(R.id.imageView_3);
        spinner = findViewById(R.id.spinner);
        spinner2 = findViewById(R.id.spinner2);
        spinner3 = findViewById(R.id.spinner3);
        spinner4 = findViewById(R.id.spinner4);
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, genders);
        adapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, maritalStatuses);
        adapter3 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, workStatuses);
        adapter4 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, topics);
        // The closed spinner uses simple_spinner_item, and the open list uses
        // simple_list_item_activated_1, which marks the chosen row.
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_activated_1);
        adapter2.setDropDownViewResource(android.R.layout.simple_list_item_activated_1);
        adapter3.setDropDownViewResource(android.R.layout.simple_list_item_activated_1);
        adapter4.setDropDownViewResource(android.R.layout.simple_list_item_activated_1);
        spinner.setAdapter(adapter);
        spinner2.setAdapter(adapter2);
        spinner3.setAdapter(adapter3);
        spinner4.setAdapter(adapter4);
        // selections are sent as 1-based codes
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                gender = String.valueOf(position+1);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // Picking "Evli" at position 2 sends "3", which FalDetayActivity shows as "Evli"
                // again.
                maritalStatus = String.valueOf(position+1);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                workStatus = String.valueOf(position+1);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                topic = String.valueOf(position+1);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * requestCode is not checked. Because the method returns after asking again, only the first
     * denied entry counts, and when every entry is granted the loop ends with no action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // ask again only for a refusal that the user may still take back, never after "don't ask again"
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                katiizinvarmi();
                return;
            }
        }
    }
    /**
     * Each of sec1, sec2 and sec3 binds one image slot. slot must be set before the dialog opens,
     * because onActivityResult reads it when the picker returns.
     */
    public void sec1(View view)
    {
        slot = 1;
        resimesecmenusu();
    }
    public void sec2(View view)
    {
        slot = 2;
        resimesecmenusu();
    }
    public void sec3(View view)
    {
        slot = 3;
        resimesecmenusu();
    }

}
