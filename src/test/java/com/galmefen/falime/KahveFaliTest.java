/*
 * Robolectric tests for the coffee fortune flow, from the main screen through the two sending
 * steps to the detail screen. Server state is set up directly through StandIn calls, then the
 * screens are built. StandIn.await idles the main looper until background loads reach the views.
 * Each test uses its own user name because the server keeps its data for the whole JVM, while
 * Robolectric resets the app between tests.
 */
package com.galmefen.falime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KahveFaliTest {

    /**
     * Reads a TextView's text by id. An id that belongs to a different kind of view throws
     * ClassCastException.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Sends a fortune for the user on the server, as the app's step 2 does; returns its id. */
    static String sendFortune(String user, String name, int cost) throws Exception {
        // user and name go into the query unencoded, so callers pass plain ASCII. The reply is a
        // JSON array whose first object carries the new fortune's id.
        String answer = StandIn.call("fal-gonder.php?kullaniciadi=" + user + "&isim=" + name
                + "&fiyat=1&fal_konusu=1&cinsiyet=2&medeni_hal=3&is_durumu=2&kredi=" + cost);
        return new org.json.JSONArray(answer).getJSONObject(0).getString("id");
    }

    @Test
    public void showsCreditsAndRemainingSendsOfTheSignedInUserAndRefreshes() throws Exception {
        StandIn.signIn("ayse", 120);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // MainActivity loads the credits in the background, so they are awaited before the other
        // views are checked.
        StandIn.await(() -> text(main, R.id.textView_fal_kredi).equals("120"));
        assertEquals("Merhaba ayse", text(main, R.id.textView_main_merhaba));
        assertEquals("2", text(main, R.id.textView_fal_sayac));
        main.kalan(null);
        assertEquals("Günlük kalan fal hakkınız : 2", ShadowToast.getTextOfLatestToast());

        // Adds 30 on the server without the screen knowing. Only onRefresh reloads, which turns
        // 120 into 150.
        StandIn.call("kredi-al.php?kullaniciadi=ayse&kredi=30&tur=0&fiyat=0");
        main.onRefresh();
        assertEquals("Sayfa Yenilendi.", ShadowToast.getTextOfLatestToast());
        StandIn.await(() -> text(main, R.id.textView_fal_kredi).equals("150"));
    }

    @Test
    public void listsOwnFortunesAndOpensOnlyReadOnes() throws Exception {
        StandIn.signIn("mehmet", 200);
        // Sends two fortunes, but only the first gets a comment through fal-yorumla.php. The list
        // is expected in send order.
        String readId = sendFortune("mehmet", "Okunan", 50);
        sendFortune("mehmet", "Bekleyen", 50);
        StandIn.call("fal-yorumla.php?id=" + readId + "&yorum=Yolun+acik");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.listviewyeni);

        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Okunan", list.getAdapter().getItem(0));
        assertEquals("Bekleyen", list.getAdapter().getItem(1));
        // Tapping the unread fortune at position 1 only shows a toast and starts nothing. Tapping
        // the read one opens FalDetayActivity with its id.
        list.performItemClick(null, 1, 1);
        assertEquals("Daha yorumlanmadı.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(FalDetayActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(readId, detail.getStringExtra("id"));
    }

    @Test
    public void falekleRefusesOverTheDailyLimitAndUnderFiftyFalpara() throws Exception {
        StandIn.signIn("limitli", 200);
        // Two sends today bring the counter to 0, which falekle refuses. A second user with 40
        // credits is refused for being under 50.
        sendFortune("limitli", "Bir", 50);
        sendFortune("limitli", "Iki", 50);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await(() -> text(main, R.id.textView_fal_sayac).equals("0"));
        main.falekle(null);
        assertEquals("Günlük 2 fal gönderme hakkınız bitmiştir. ", ShadowToast.getTextOfLatestToast());

        StandIn.signIn("fakir", 40);
        MainActivity poor = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await(() -> text(poor, R.id.textView_fal_kredi).equals("40"));
        poor.falekle(null);
        assertEquals("Fal gönderebilmek için min 50 Falparanız olmalıdır.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(poor).getNextStartedActivity());
    }

    @Test
    public void stepOneChecksNameAndPhotosThenPassesTheChoices() throws Exception {
        StandIn.signIn("selin", 100);
        // Grants the storage and camera permissions, so FalGonderActivity does not stop at its
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await(() -> text(main, R.id.textView_fal_kredi).equals("100"));
        main.falekle(null);
        Intent stepOne = shadowOf(main).getNextStartedActivity();
        // The credit shown on MainActivity travels as the kredi string extra into step one, and
        // from there into step two.
        assertEquals("100", stepOne.getStringExtra("kredi"));
        FalGonderActivity form = Robolectric.buildActivity(FalGonderActivity.class, stepOne).setup().get();

        // The checks run in order: an empty name is reported first, then missing photos.
        form.gonder(null);
        assertEquals("İsim Boş Bırakılamaz!", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.editTextFalGonderisim)).setText("Selin");
        form.gonder(null);
        assertEquals("Fincan Görselleri Eklenmemiş!!", ShadowToast.getTextOfLatestToast());

        // An OK result whose content URI the resolver cannot open gives the upload error toast
        // instead of filling a slot.
        form.onActivityResult(1, -1, new Intent().setData(Uri.parse("content://com.baska.galeri/resim/7")));
        assertEquals("Fotoğraf yüklenirken hata oluştu", ShadowToast.getTextOfLatestToast());
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, "fincan.jpg");
        // An image inserted into Robolectric's media store yields a URI that the form can open.
        Uri inGallery = form.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        // For each slot: tap the image, press the dialog's positive button, and let the main
        // looper deliver the click. Then answer the ACTION_PICK request with the stored image.
        for (int slot = 1; slot <= 3; slot++) {
            form.findViewById(slot == 1 ? R.id.imageView_1 : slot == 2 ? R.id.imageView_2 : R.id.imageView_3).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(form).receiveResult(pick, -1, new Intent().setData(inGallery));
        }
        ((Spinner) form.findViewById(R.id.spinner)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spinner2)).setSelection(2);
        ((Spinner) form.findViewById(R.id.spinner3)).setSelection(3);
        ((Spinner) form.findViewById(R.id.spinner4)).setSelection(2);
        // Idling delivers the spinner selection callbacks before gonder reads them. Each extra
        // below is the selected position plus one, e.g. spinner3 at 3 gives isdurumu "4".
        shadowOf(Looper.getMainLooper()).idle();
        form.gonder(null);

        Intent stepTwo = shadowOf(form).getNextStartedActivity();
        assertEquals(FalGonder_2Activity.class.getName(), stepTwo.getComponent().getClassName());
        assertEquals("Selin", stepTwo.getStringExtra("isim"));
        assertEquals("2", stepTwo.getStringExtra("cinsiyet"));
        assertEquals("3", stepTwo.getStringExtra("medenihal"));
        assertEquals("4", stepTwo.getStringExtra("isdurumu"));
        assertEquals("3", stepTwo.getStringExtra("falkonusu"));
        assertEquals("100", stepTwo.getStringExtra("kredi"));
    }

    /**
     * Builds the intent that step one would send, with only the credit varying between callers.
     */
    static Intent stepTwo(String credit) {
        return new Intent(RuntimeEnvironment.getApplication(), FalGonder_2Activity.class)
                .putExtra("isim", "Deniz").putExtra("cinsiyet", "1").putExtra("medenihal", "2")
                .putExtra("isdurumu", "1").putExtra("falkonusu", "1").putExtra("kredi", credit);
    }

    @Test
    public void stepTwoSendsToTheChosenReaderAndTheAlarmNotifies() throws Exception {
        StandIn.signIn("Deniz Ünal", 200);
        // The user name contains a space and a Ü, so the send exercises encoding on the way to the
        // server.
        FalGonder_2Activity send = Robolectric.buildActivity(FalGonder_2Activity.class, stepTwo("200")).setup().get();
        send.findViewById(R.id.imageView30).performClick();
        // Tapping a reader image marks it with the tikli drawable as the chosen reader.
        assertEquals(R.drawable.tikli, shadowOf(((ImageView) send.findViewById(R.id.imageView30)).getDrawable()).getCreatedFromResId());
        send.gonder(null);
        assertEquals("Falınız Gönderildi!", ShadowToast.getTextOfLatestToast());

        // The balance goes from 200 to 75, so 125 were taken, and the stored fortune records kredi
        // 125.
        StandIn.awaitCredits("Deniz Ünal", 75);
        assertTrue(StandIn.call("fallari-getir.php?kullaniciadi=Deniz+%C3%9Cnal").contains("\"kredi\":\"125\""));

        Context app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Firing the alarm that gonder scheduled must post the Falınız Yorumlandı notification and
        // set sayi in the "falime" preferences to 1.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Falınız Yorumlandı!", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, app.getSharedPreferences("falime", Context.MODE_PRIVATE).getInt("sayi", 0));
    }

    @Test
    public void stepTwoRefusesTooFewCredits() throws Exception {
        StandIn.signIn("az", 100);
        FalGonder_2Activity send = Robolectric.buildActivity(FalGonder_2Activity.class, stepTwo("100")).setup().get();
        // With 100 credits and the tik2 reader, gonder refuses and schedules no alarm. An empty
        // kredi extra gives the generic error toast instead.
        send.tik2(null);
        send.gonder(null);

        assertEquals("Krediniz Yetersiz, Lütfen Kredi Alınız!", ShadowToast.getTextOfLatestToast());
        AlarmManager alarms = (AlarmManager) send.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        Robolectric.buildActivity(FalGonder_2Activity.class, stepTwo("")).setup().get().gonder(null);
        assertEquals("Bir hata oluştu, lütfen tekrar deneyin.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backFromStepTwoReopensStepOneWithTheCreditWhichAsksForPermissionsUntilRefusedForGood() {
        // No signIn is needed here, because going back only carries the kredi extra into step one.
        FalGonder_2Activity send = Robolectric.buildActivity(FalGonder_2Activity.class, stepTwo("80")).setup().get();
        send.geri(null);

        Intent back = shadowOf(send).getNextStartedActivity();
        assertEquals("80", back.getStringExtra("kredi"));
        FalGonderActivity form = Robolectric.buildActivity(FalGonderActivity.class, back).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
        // After all three permissions are denied, the form must not ask again, so the last request
        // is still the same object.
        form.onRequestPermissionsResult(1, asked.requestedPermissions, new int[] {-1, -1, -1});
        assertSame(asked, shadowOf(form).getLastRequestedPermission());
    }

    @Test
    public void showsTheReadFortuneAndItsTextSize() throws Exception {
        // The labels asserted below are what the detail screen shows for the codes sendFortune
        // sends. The comment text is percent-encoded so its Turkish letters survive the query.
        String id = sendFortune("okur", "Okur", 50);
        StandIn.call("fal-yorumla.php?id=" + id + "&yorum=K%C4%B1smetin+a%C3%A7%C4%B1k");
        FalDetayActivity detail = Robolectric.buildActivity(FalDetayActivity.class,
                new Intent().putExtra("id", id)).setup().get();

        StandIn.await(() -> text(detail, R.id.textViewAskText).equals("Kısmetin açık"));
        assertEquals("Merhaba Okur", text(detail, R.id.textViewIsim));
        assertEquals("Aşk", text(detail, R.id.textViewKonu));
        assertEquals("Evli", text(detail, R.id.textViewMedeniHal));
        assertEquals("Çalışıyor", text(detail, R.id.textViewIsDurumu));
        assertEquals(R.drawable.logo, shadowOf(((ImageView) detail.findViewById(R.id.imageView4)).getDrawable()).getCreatedFromResId());
        TextView reading = detail.findViewById(R.id.textViewAskText);
        // One buyult makes the text larger, and then two kucult calls leave it smaller than it
        // started.
        float size = reading.getTextSize();
        detail.buyult(null);
        assertTrue(reading.getTextSize() > size);
        detail.kucult(null);
        detail.kucult(null);
        assertTrue(reading.getTextSize() < size);
        detail.puanver(null);
        // puanver opens the store listing for the app's own package.
        assertEquals(Uri.parse("market://details?id=com.galmefen.falime"), shadowOf(detail).getNextStartedActivity().getData());
    }

    @Test
    public void rewardedAdGivesTwentyFiveFalpara() throws Exception {
        // Starting from 0 credits, the ad reward must both show a toast and add exactly 25 on the
        // server, and the screen then shows 25.
        StandIn.signIn("izleyen", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.menureklam(null);

        assertEquals("25 Falpara Kazandın", ShadowToast.getTextOfLatestToast());
        StandIn.awaitCredits("izleyen", 25);
        StandIn.await(() -> text(main, R.id.textView_fal_kredi).equals("25"));
    }
}
