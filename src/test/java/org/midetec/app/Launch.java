/*
 * Builds the named activity at the configured screen size, runs pending work and draws its decor
 * view into a bitmap, which is written as a PNG. It asserts nothing; it only produces a picture of
 * the screen for inspection.
 */
package org.midetec.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the activity named by -Dactivity (GameActivity by default) on the 1920x1080 landscape
 * screen of robolectric.properties and saves what it shows as target/NAME.png. Not part of the
 * normal test run: mvn test -Dtest=Launch -Dactivity=BoardLayoutActivity
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        String name = System.getProperty("activity", "GameActivity");
        // asSubclass fails at once if the name does not resolve to an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName("org.midetec.app." + name).asSubclass(Activity.class)).setup().get();
        Screen.idle();
        View view = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after idle() has laid it out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the run must start where target
        // exists.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
