/*
 * Test helper shared by all test classes. It starts FalServer at most once per JVM, sends HTTPS
 * calls to it, seeds signed-in users and waits for background work. Every call goes through
 * start(), so a test may use any helper first.
 */
package com.galmefen.falime;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galmefen.falime.server.FalServer;

import java.io.InputStream;
import java.net.BindException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;

/** Starts the server stand-in once for the test JVM, and talks to it as the server's other users do. */
final class StandIn {

    /**
     * Guarded by the class lock in start(). It is also set when the port was already bound, so a
     * bind failure is never retried.
     */
    private static boolean started = false;

    static synchronized void start() throws Exception {
        if (!started) {
            try {
                FalServer.start(System.getProperty("javax.net.ssl.trustStore"),
                        System.getProperty("javax.net.ssl.trustStorePassword"));
            } catch (BindException startedByAnEarlierSandbox) {
                // this JVM's server already answers
            }
            started = true;
        }
    }

    /**
     * The argument is appended as-is, so callers must encode query values themselves. The reply is
     * read in full as UTF-8.
     */
    static String call(String call) throws Exception {
        start();
        try (InputStream in = new URL("https://fortune-api.example/fal/" + call).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static int credits(String user) throws Exception {
        return new JSONArray(call("uyelik/kullanici-bilgileri.php?kullanici=" + URLEncoder.encode(user, StandardCharsets.UTF_8))).getJSONObject(0).getInt("kredi");
    }

    /**
     * A failed call counts as not yet matching, so a server error ends only in await's timeout.
     */
    static void awaitCredits(String user, int credits) throws InterruptedException {
        await(() -> {
            try {
                return credits(user) == credits;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** A signed-in user with these credits on the server. */
    static void signIn(String user, int credits) throws Exception {
        // kredi-al.php adds to the balance (120 plus 30 gives 150 in KahveFaliTest), so the user
        // has exactly these credits only if the name is new on the server. The preferences write
        // matches what GirisActivity stores.
        call("kredi-al.php?kullaniciadi=" + URLEncoder.encode(user, StandardCharsets.UTF_8) + "&kredi=" + credits + "&tur=0&fiyat=0");
        RuntimeEnvironment.getApplication().getSharedPreferences("fal", Context.MODE_PRIVATE)
                .edit().putString("kullanici_adi", user).commit();
    }

    /** Runs the main looper until the condition holds, while the app's background tasks finish. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Allows 10 seconds. The looper is idled before each check so posted results reach the
        // views, and the 20 ms sleep gives worker threads time to run.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
