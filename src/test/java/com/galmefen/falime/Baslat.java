/*
 * StandIn.start runs before any activity is built, because the launcher's screens may reach the
 * server as soon as they are set up. The launcher class is resolved by name from the package
 * manager's launch intent, so whichever activity the manifest marks as launcher is the one
 * rendered.
 */
package com.galmefen.falime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here (README: mvn test -Dtest=Baslat): starts the server stand-in, launches the
 * manifest's launcher activity under Robolectric and saves what the screen shows to target/ekran.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Baslat {

    @Test
    public void start() throws Exception {
        StandIn.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window, so the decor view is laid out with a real width and
        // height before it is drawn into the bitmap.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory. PNG is lossless, so the quality argument
        // 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/ekran.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + "; screen saved to target/ekran.png");
    }
}
