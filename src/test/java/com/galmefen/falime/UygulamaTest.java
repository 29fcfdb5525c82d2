/*
 * Robolectric tests of the app as a whole: sign-in by name, the launcher and its buttons, buying
 * falpara, the dice animation, the notification service and every navigation handler. Screens are
 * built with Robolectric's controllers, and the screens they open are read back from the shadow's
 * queue of started intents.
 */
package com.galmefen.falime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import billing.BillingStandIn;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UygulamaTest {

    /**
     * Pops the next started intent. If nothing was started since the last pop, it throws a
     * NullPointerException.
     */
    static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mainActivityStartsSignedOut() {
        // Robolectric starts each test with empty preferences, so MainActivity shows the bare
        // greeting and zero credits.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Merhaba", ((TextView) main.findViewById(R.id.textView_main_merhaba)).getText().toString());
        assertEquals("0", ((TextView) main.findViewById(R.id.textView_fal_kredi)).getText().toString());
    }

    @Test
    public void signedOutUserSignsInByName() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.falekle(null);
        assertEquals(GirisActivity.class.getName(), started(main));

        GirisActivity giris = Robolectric.buildActivity(GirisActivity.class).setup().get();
        giris.giris(null);
        assertEquals("Kullanıcı Adı Boş Bırakılamaz!", ShadowToast.getTextOfLatestToast());
        // The empty-name branch must write nothing, so the whole "fal" preference file is still
        // empty.
        assertTrue(giris.getSharedPreferences("fal", Context.MODE_PRIVATE).getAll().isEmpty());
        ((TextView) giris.findViewById(R.id.editTextKullaniciAdi)).setText("zeynep");
        giris.giris(null);
        assertEquals(AnasayfaActivity.class.getName(), started(giris));

        // A newly built MainActivity reads the name that GirisActivity stored.
        MainActivity signedIn = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Merhaba zeynep", ((TextView) signedIn.findViewById(R.id.textView_main_merhaba)).getText().toString());
    }

    @Test
    public void launcherIsTheHomeScreenWhoseButtonsOpenEachScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // Resolves the launcher the same way Baslat does, and requires it to be AnasayfaActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AnasayfaActivity.class.getName(), launch.getComponent().getClassName());

        AnasayfaActivity home = Robolectric.buildActivity(AnasayfaActivity.class, launch).setup().get();
        // onCreate alone starts NotificationService, before any button is pressed.
        assertEquals(NotificationService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        home.findViewById(R.id.button_kahve).performClick();
        assertEquals(MainActivity.class.getName(), started(home));
        home.findViewById(R.id.button_tarot).performClick();
        assertEquals(TarotActivity.class.getName(), started(home));
        home.findViewById(R.id.button_zar).performClick();
        assertEquals(ZarFaliActivity.class.getName(), started(home));
    }

    @Test
    public void buyingFalparaNeedsThePaymentAndGoesBackByWhereItCameFrom() throws Exception {
        StandIn.signIn("alici", 0);
        KrediAlActivity shop = Robolectric.buildActivity(KrediAlActivity.class,
                new Intent().putExtra("nerden", "4")).setup().get();
        ListView packages = shop.findViewById(R.id.listViewPaketler);

        // BillingStandIn refuses payment by default, so the first package is not bought.
        packages.performItemClick(null, 0, 0);
        assertEquals("Ödeme Alınamadı.", ShadowToast.getTextOfLatestToast());
        BillingStandIn.setPaid(true);
        // The finally block resets the payment flag, so later tests again see refused payments.
        try {
            packages.performItemClick(null, 1, 1);
        } finally {
            BillingStandIn.setPaid(false);
        }
        // Starting from a balance of 0, the 250 reached here is the second package's amount.
        StandIn.awaitCredits("alici", 250);
        // nerden "4" leads back to TarotActivity, while "2" below, like any other value, leads to
        // MainActivity.
        shop.onBackPressed();
        assertEquals(TarotActivity.class.getName(), started(shop));

        KrediAlActivity fromCoffee = Robolectric.buildActivity(KrediAlActivity.class,
                new Intent().putExtra("nerden", "2")).setup().get();
        fromCoffee.geri(null);
        assertEquals(MainActivity.class.getName(), started(fromCoffee));
    }

    @Test
    public void diceRollUntilStoppedOrLeftAndTheDeviceIdIsShown() {
        // The dice screen shows the secure ANDROID_ID, so the test sets it to a known value first.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "cihaz-7");
        ActivityController<ZarFaliActivity> screen = Robolectric.buildActivity(ZarFaliActivity.class).setup();
        ZarFaliActivity dice = screen.get();
        assertEquals("cihaz-7", ((TextView) dice.findViewById(R.id.textViewAndid)).getText().toString());
        ImageView first = dice.findViewById(R.id.imageViewzar1);
        ImageView second = dice.findViewById(R.id.imageViewzar2);

        // Each 100 ms tick reads the die's face resource id. More than one face in 30 ticks means
        // the die is rolling.
        assertTrue(faces(first, 30).size() > 1);
        first.performClick();
        Set<Integer> secondFaces = new HashSet<>();
        Set<Integer> stopped = new HashSet<>();
        // After a tap, the first die must stay on one face for 3 seconds while the second keeps
        // changing. A second tap starts the first die rolling again.
        for (int tick = 0; tick < 30; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            stopped.add(face(first));
            secondFaces.add(face(second));
        }
        assertEquals(1, stopped.size());
        assertTrue(secondFaces.size() > 1);
        first.performClick();
        assertTrue(faces(first, 30).size() > 1);

        // Once the screen is destroyed, a further second of looper time must leave the second
        // die's drawable unchanged, so the rolling stops with the screen.
        screen.pause().stop().destroy();
        Object shown = second.getDrawable();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(shown, second.getDrawable());
    }

    static int face(ImageView die) {
        // Relies on Robolectric recording which drawable resource an ImageView was given.
        return shadowOf(die.getDrawable()).getCreatedFromResId();
    }

    static Set<Integer> faces(ImageView die, int ticks) {
        Set<Integer> faces = new HashSet<>();
        for (int tick = 0; tick < ticks; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            faces.add(face(die));
        }
        return faces;
    }

    @Test
    public void notificationServiceNotifiesWhileItRuns() throws Exception {
        // create() alone must show the start toast and, within await's 10 seconds, post exactly
        // one notification. destroy() must show the stop toast.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        assertEquals("Servis Çalıştı.Bu Mesaj Servis Class'dan", ShadowToast.getTextOfLatestToast());
        NotificationManager notifications = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        StandIn.await(() -> shadowOf(notifications).size() == 1);

        service.destroy();
        assertEquals("Servis Durduruldu.Bu Mesaj Servis Class'dan", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyBackAndMenuButtonOpensItsScreen() throws Exception {
        StandIn.signIn("gezen", 0);
        Context app = RuntimeEnvironment.getApplication();
        // One intent per screen, carrying the extras each screen needs in onCreate, such as a real
        // fortune id for FalDetayActivity and a konu for the paid tarot detail.
        Intent[] screens = {new Intent(app, MainActivity.class), new Intent(app, FalGonderActivity.class).putExtra("kredi", "60"),
                KahveFaliTest.stepTwo("60"), new Intent(app, FalDetayActivity.class).putExtra("id", KahveFaliTest.sendFortune("gezen", "Gezen", 50)),
                new Intent(app, KrediAlActivity.class), new Intent(app, TarotActivity.class), new Intent(app, TarotKrediliActivity.class),
                new Intent(app, TarotKrediliDetayActivity.class).putExtra("konu", "1"), new Intent(app, TarotUcretsizActivity.class),
                new Intent(app, TarotUcretsizDetayActivity.class)};
        for (Intent screen : screens) {
            Class<? extends Activity> type = Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class);
            // Each handler is looked up by name through reflection, and screens that lack one skip
            // it. onBackPressed takes no argument; the others take a View, which is passed as
            // null.
            for (String button : new String[] {"geri", "menuanasayfa", "menukredi", "kredial", "onBackPressed"}) {
                Method handler;
                try {
                    handler = button.equals("onBackPressed") ? type.getMethod(button) : type.getMethod(button, View.class);
                } catch (NoSuchMethodException none) {
                    continue;
                }
                // Builds a fresh screen for each handler, so one navigation does not affect the
                // next. The started target is then built too, so a crash in its onCreate fails the
                // test.
                Activity activity = Robolectric.buildActivity(type, screen).setup().get();
                handler.invoke(activity, handler.getParameterCount() == 0 ? new Object[0] : new Object[] {null});
                Intent target = shadowOf(activity).getNextStartedActivity();
                Robolectric.buildActivity(Class.forName(target.getComponent().getClassName()).asSubclass(Activity.class), target).setup();
            }
        }
    }
}
