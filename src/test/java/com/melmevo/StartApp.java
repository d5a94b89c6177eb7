/*
 * Runs the app from its launcher screen as a single Robolectric test and reports which screen
 * opened. It resets the server through TestSupport, logs in first if a user is named, grants
 * location and sets a fix. It then builds LauncherActivity and idles the main looper until some
 * activity is started. That activity is built from the captured intent, its visible texts are
 * printed depth first, and its decor view is drawn into a bitmap that is saved as a PNG.
 */
package com.melmevo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the app from LauncherActivity under Robolectric with the stand-in
 * server, grants location as the user would, lets the splash pass, then prints the screen that opened and
 * saves a screenshot of it to target/start-screen.png. -Dstart.user=alice starts logged in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Fails with idleUntil's AssertionError if LauncherActivity starts no activity within 15 s.
     */
    @Test
    public void start() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        TestSupport.startServer();
        // The empty default skips login, so the app starts logged out.
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            TestSupport.loginAs(app, user);
        }
        TestSupport.grantLocation(app);
        TestSupport.setFix(51.5074, -0.1278);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // A one-element array lets the anonymous Callable hand back the captured intent, since the
        // locals it uses must be final.
        final Intent[] next = new Intent[1];
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so the intent is kept here
                // rather than read a second time.
                next[0] = shadowOf(app).getNextStartedActivity();
                return next[0] != null;
            }
        });
        // The started class is loaded by name and must be an Activity, otherwise asSubclass throws
        // ClassCastException.
        Class<? extends Activity> screen = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next[0]).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("Opened: " + screen.getSimpleName());
        printTexts(root);
        // Each dimension is at least 1 because createBitmap rejects a zero size, which a view that
        // was never laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Returns at any view that is not VISIBLE, so hidden or gone subtrees are skipped entirely.
     * Non-empty TextView texts, buttons and edit fields included, print in tree order with a
     * two-space indent.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
