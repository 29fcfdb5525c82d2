package com.galmefen.falime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UygulamaTest {

    @Test
    public void mainActivityStartsSignedOut() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Merhaba", ((TextView) main.findViewById(R.id.textView_main_merhaba)).getText().toString());
        assertEquals("0", ((TextView) main.findViewById(R.id.textView_fal_kredi)).getText().toString());
    }
}
