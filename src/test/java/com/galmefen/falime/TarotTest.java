/*
 * Robolectric tests for the tarot screens: the menu that requires sign-in for paid tarot, the free
 * three-card spread, and the paid spread that charges falpara after a dialog. Each flow drives the
 * table screen, captures the intent it starts and builds the detail screen from that intent.
 * StandIn.await then waits for readings that load in the background.
 */
package com.galmefen.falime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TarotTest {

    /** A card's name as the detail shows it: its side after it. */
    static String nameShown(String shown) {
        // For example, "X (Ters)" passes and gives "X". Using lastIndexOf keeps a name that itself
        // contains " (" whole.
        assertTrue(shown, shown.endsWith(" (Düz)") || shown.endsWith(" (Ters)"));
        return shown.substring(0, shown.lastIndexOf(" ("));
    }

    @Test
    public void menuOpensFreeTarotAndPaidOnlySignedIn() throws Exception {
        // With no kullanici_adi stored, the paid entry leads to GirisActivity while the free entry
        // opens directly.
        TarotActivity signedOut = Robolectric.buildActivity(TarotActivity.class).setup().get();
        signedOut.findViewById(R.id.imageViewkredili1).performClick();
        assertEquals(GirisActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
        signedOut.findViewById(R.id.imageViewucretsiz2).performClick();
        assertEquals(TarotUcretsizActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());

        StandIn.signIn("kartci", 0);
        TarotActivity signedIn = Robolectric.buildActivity(TarotActivity.class).setup().get();
        signedIn.findViewById(R.id.imageViewkredili1).performClick();
        assertEquals(TarotKrediliActivity.class.getName(), shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeTarotFlipsThreeCardsAndReadsThreeDifferentOnes() throws Exception {
        StandIn.start();
        TarotUcretsizActivity table = Robolectric.buildActivity(TarotUcretsizActivity.class).setup().get();
        View open = table.findViewById(R.id.imageView38);
        assertEquals(View.INVISIBLE, open.getVisibility());
        // Three taps on the same deck image flip all three cards. Only after that does the open
        // button imageView38 become visible.
        for (int card = 0; card < 3; card++) {
            table.findViewById(R.id.imageViewucretsiz1).performClick();
        }
        assertEquals(R.drawable.tarotkapak, shadowOf(((ImageView) table.findViewById(R.id.imageViewucretsiz3)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, open.getVisibility());
        open.performClick();
        Intent reading = shadowOf(table).getNextStartedActivity();
        assertEquals(TarotUcretsizDetayActivity.class.getName(), reading.getComponent().getClassName());

        TarotUcretsizDetayActivity detail = Robolectric.buildActivity(TarotUcretsizDetayActivity.class, reading).setup().get();
        // Waits for the third card's text and the image together, since both arrive after the
        // background load.
        StandIn.await(() -> !KahveFaliTest.text(detail, R.id.textView28).isEmpty()
                && ((ImageView) detail.findViewById(R.id.imageView41)).getDrawable() != null);
        Set<String> names = new HashSet<>();
        int[][] cards = {{R.id.textView11kredili, R.id.textViewsonuc1}, {R.id.textView26, R.id.textViewsonuc2},
                {R.id.textView28, R.id.textViewsonuc3}};
        for (int[] card : cards) {
            String shown = KahveFaliTest.text(detail, card[0]);
            String name = nameShown(shown);
            names.add(name);
            // Each reading must start with its card's name followed by the side in lower case,
            // e.g. "X (Düz)" needs a reading that starts with "X düz".
            assertTrue(KahveFaliTest.text(detail, card[1]).startsWith(name + (shown.endsWith("(Düz)") ? " düz" : " ters")));
        }
        // Three distinct names show that the spread never deals the same card twice.
        assertEquals(3, names.size());
    }

    @Test
    public void paidTarotTakesTenFalparaOnlyWhenConfirmedAndReadsTheTopic() throws Exception {
        StandIn.signIn("odeyen", 30);
        TarotKrediliActivity table = Robolectric.buildActivity(TarotKrediliActivity.class).setup().get();
        ((Spinner) table.findViewById(R.id.spinner6)).setSelection(1);
        table.findViewById(R.id.imageViewkredili1).performClick();
        assertEquals(R.drawable.paraliarkakapak, shadowOf(((ImageView) table.findViewById(R.id.imageViewkredili1)).getDrawable()).getCreatedFromResId());
        View open = table.findViewById(R.id.imageView42gonder);
        assertEquals(View.VISIBLE, open.getVisibility());

        // The positive button starts nothing and the negative button starts the reading. Only
        // after the negative button are 10 falpara taken, bringing 30 down to 20.
        open.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(table).getNextStartedActivity());
        open.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent reading = shadowOf(table).getNextStartedActivity();
        assertEquals("2", reading.getStringExtra("konu"));
        StandIn.awaitCredits("odeyen", 20);

        TarotKrediliDetayActivity detail = Robolectric.buildActivity(TarotKrediliDetayActivity.class, reading).setup().get();
        StandIn.await(() -> !KahveFaliTest.text(detail, R.id.textViewsonuc3).isEmpty());
        // The paid detail shows one card, so all three reading texts start with its name. The
        // third is prefixed by the topic phrase for konu 2.
        String name = nameShown(KahveFaliTest.text(detail, R.id.textView11kredili));
        assertTrue(KahveFaliTest.text(detail, R.id.textViewsonuc1).startsWith(name));
        assertTrue(KahveFaliTest.text(detail, R.id.textViewsonuc2).startsWith(name));
        assertTrue(KahveFaliTest.text(detail, R.id.textViewsonuc3).startsWith("Kariyer konusunda " + name));
        StandIn.await(() -> ((ImageView) detail.findViewById(R.id.imageView39kredili)).getDrawable() != null);
    }
}
