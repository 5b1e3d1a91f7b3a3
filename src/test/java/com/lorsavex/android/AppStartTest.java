/*
 * Starts the app as a device would under Robolectric. It checks the application class, builds the
 * launcher activity from the package manager's launch intent, then builds HomeActivity from the
 * intent the splash recorded. One test waits out the splash and checks the first tab's title. The
 * other skips the wait with a tap, draws the home window under native graphics and writes it to a
 * PNG.
 */
package com.lorsavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

import com.lorsavex.android.activity.HomeActivity;
import com.lorsavex.android.activity.SplashActivity;
import com.lorsavex.android.application.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as a device does it: the manifest's application, then its launcher activity, which
 * goes on to the home screen. The second test saves a picture of that screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Both tests need this order: the application first, then the launcher, so the splash sees the
     * same application a device would give it.
     */
    private SplashActivity launch() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        // Asks the package manager for the launch intent, so the test uses whichever activity the
        // manifest marks as launcher. setup() then takes it through create, start and resume.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lorsavex.android");
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    private HomeActivity home(SplashActivity splash) {
        // Robolectric only records an activity start and does not run it, so the test reads the
        // recorded intent and builds HomeActivity from it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Runs work HomeActivity posted to the main looper, such as tab and fragment setup, before
        // the caller looks at its views.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void splashGoesHomeWhoseFirstTabIsNotes() {
        SplashActivity splash = launch();
        // The first start plays the splash's one-second reveal, then opens home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The splash finishes itself once it has handed off to home.
        assertTrue(splash.isFinishing());
        HomeActivity home = home(splash);

        ViewGroup toolbar = home.findViewById(R.id.toolbar);
        // The TabLayout is found by scanning the toolbar's direct children, not by id.
        TabLayout tabs = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TabLayout) {
                tabs = (TabLayout) toolbar.getChildAt(i);
            }
        }
        assertEquals(home.getString(R.string.notes), tabs.getTabAt(0).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savesPictureOfHome() throws Exception {
        SplashActivity splash = launch();
        // Real drawing has no reveal animation to wait for here: a tap on the splash goes on.
        splash.findViewById(R.id.fab).performClick();
        HomeActivity home = home(splash);

        View decor = home.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, so the whole window is captured.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/home.png");
        // Creates target/screenshots if it does not exist yet, so the stream can open the file.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // compress returns false when it cannot encode, so asserting it makes a failed write
            // fail the test.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
    }
}
