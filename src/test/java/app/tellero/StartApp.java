/*
 * Walks the app from SplashActivity in Robolectric, screen by screen, and saves a picture of each.
 * start runs TestSupport.host, creates the push token service, then loops: it waits until the
 * current screen starts another or finishes, builds the started class with its intent and draws
 * it. The walk ends when a screen finishes without starting anything or stays open after setup.
 * show lays the window out at 1080 by 1920, draws it into a bitmap and writes a PNG named after
 * the screen. The run passes only if the last screen reached is CreateAccountActivity.
 */
package app.tellero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.tellero.Activity.SignUpAndLogin.CreateAccountActivity;
import app.tellero.Activity.SignUpAndLogin.SplashActivity;
import app.tellero.Notification.MyFirebaseInstanceIDService;

/**
 * The README's start command: runs the app as its host does. It starts the backend replacement and
 * the push token service, launches SplashActivity, follows each screen it opens, prints its name
 * and saves a screenshot of it under target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Without AUTO_TIME on, the splash would close with its toast and the walk would stop on
        // the first screen.
        TestSupport.host();
        // Firebase creates the app's token service on a device's first start.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create();
        // setup drives create, start, resume and visibility, so the window has views to draw.
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(screen);
        Intent next;
        while (true) {
            final Activity current = screen;
            // Either condition means the screen is done; if neither occurs within 20 seconds
            // waitUntil throws an AssertionError naming "the next screen".
            TestSupport.waitUntil("the next screen", () -> current.isFinishing() || shadowOf(current).peekNextStartedActivity() != null);
            // getNextStartedActivity consumes the intent; null means the screen finished without
            // starting one.
            next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                break;
            }
            // The intent is passed to the built activity so its extras reach the next screen.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            show(screen);
            // A screen that is still open after setup is where a user would stay, so the walk
            // stops there; one that finishes at once is followed further.
            if (!screen.isFinishing()) {
                break;
            }
        }
        assertEquals(CreateAccountActivity.class, screen.getClass());
    }

    private static void show(Activity screen) throws Exception {
        System.out.println("screen: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        // Exact measure specs give the decor view the same size as the bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screenshot.dir system property overrides the default folder, which is relative to
        // the working directory.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        // Files are named by the screen's simple class name, so a screen shown twice overwrites
        // its first picture.
        File file = new File(dir, screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
