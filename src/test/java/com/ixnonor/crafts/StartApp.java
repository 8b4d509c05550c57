/*
 * Launches the app the way the launcher does and writes a PNG of each screen. The splash activity
 * is built from a launcher intent, and the test polls its shadow for the intent the splash thread
 * starts. MainActivity is then built from that same intent, and the main looper runs for a while
 * so late work can show. The save method draws each window's decor view into a bitmap and writes
 * it to a folder.
 */
package com.ixnonor.crafts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.google.firebase.provider.FirebaseInitProvider;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SplashScreen;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app as a user would (the launcher intent to SplashScreen, whose thread opens
 * MainActivity) and saves what the windows show. Run with: mvn -q test -Dtest=StartApp
 * (PNG files land in target/screenshots/).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(FirebaseInitProvider.class); // Android does this at a process start; Robolectric does not
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        save(splash, "splash.png");
        Intent next = null;
        // Polls up to 50 times at 100 ms, about 5 s in all, because the splash opens MainActivity
        // from its own thread and not at once. If nothing is started in that time, next stays
        // null.
        for (int i = 0; i < 50 && next == null; i++) {
            // A real sleep, so the splash's background thread can run. getNextStartedActivity
            // removes the intent it returns, so it is read once here.
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Twenty rounds of a 100 ms sleep followed by running whatever is due on the main looper,
        // so work posted by MainActivity's startup reaches the screen before the capture.
        for (int i = 0; i < 20; i++) {
            SystemClock.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        save(main, "main.png");
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The qualifiers give a 360x640 dp screen at xhdpi (2 px per dp), so the decor view
        // normally measures 720x1280 px. createBitmap throws on a zero width or height, so the
        // window must already be laid out, which setup() does.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The system property screenshot.dir overrides the default folder. mkdirs returns false
        // when the folder already exists, and that result is ignored.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File out = new File(dir, name);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath() + " " + root.getWidth() + "x" + root.getHeight());
    }
}
