/*
 * Checks which screen SplashActivity opens for each set of saved login values, and that it stops
 * with a message when automatic date and time is off. Before each test, setUp starts Backend and
 * turns AUTO_TIME on through TestSupport.host. routeWith then writes the token, stage message and
 * verified flag to the "logindetails" preferences, opens the splash, takes the intent it starts
 * and waits for it to finish. The last test sets AUTO_TIME back to 0 after setUp has run.
 */
package app.tellero.SignUpAndLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.tellero.Activity.SignUpAndLogin.CreateAccountActivity;
import app.tellero.Activity.SignUpAndLogin.LoginActivity;
import app.tellero.Activity.SignUpAndLogin.SplashActivity;
import app.tellero.Activity.VendorDetails.DashboardActivity;
import app.tellero.Activity.VendorDetails.PersonalInfoActivity;
import app.tellero.Activity.VendorDetails.UnverifiedDetails;
import app.tellero.TestSupport;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SplashActivityTest {
    @Before
    public void setUp() {
        // Without AUTO_TIME set to 1 the splash finishes with a toast and starts nothing, so every
        // routing test would fail in nextScreen.
        TestSupport.host();
    }

    /**
     * An empty string is written wherever a test wants no token, stage or verification. commit
     * writes synchronously, so the splash created on the next line reads these values.
     */
    private static String routeWith(String token, String message, String verified) {
        RuntimeEnvironment.getApplication().getSharedPreferences("logindetails", Context.MODE_PRIVATE).edit()
                .putString("access_token", token).putString("message", message).putString("verified", verified).commit();
        SplashActivity splash = TestSupport.open(SplashActivity.class);
        // nextScreen idles the main looper until an intent appears and consumes it, failing after
        // 20 seconds.
        String next = TestSupport.nextScreen(splash).getComponent().getClassName();
        // The splash must also finish itself after routing, so going back does not return to it.
        TestSupport.waitUntil("the splash to finish after starting " + next, splash::isFinishing);
        return next;
    }

    @Test
    public void noTokenOpensCreateAccount() {
        assertEquals(CreateAccountActivity.class.getName(), routeWith("", "", ""));
    }

    @Test
    public void tokenWithNoStageOpensLogin() {
        assertEquals(LoginActivity.class.getName(), routeWith("tok", "", ""));
    }

    @Test
    public void incompleteOpensPersonalInfo() {
        assertEquals(PersonalInfoActivity.class.getName(), routeWith("tok", "incomplete", ""));
    }

    @Test
    public void completeOpensDashboardOnlyWhenVerified() {
        // Each routeWith call overwrites all three preferences and opens a new splash, so both
        // routes can be checked in one test.
        assertEquals(DashboardActivity.class.getName(), routeWith("tok", "complete", "true"));
        assertEquals(UnverifiedDetails.class.getName(), routeWith("tok", "complete", "false"));
    }

    @Test
    public void theLogoFadesInWithoutAnErrorOnTheSplashThread() throws Exception {
        // The list must be thread-safe because the handler adds to it from whichever thread fails.
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler receives exceptions from any thread that has none of its own, so an
        // error on a thread the splash starts is recorded instead of only being printed.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> errors.add(error));
        try {
            assertEquals(CreateAccountActivity.class.getName(), routeWith("", "", ""));
            // The 200 ms pause lets such a thread reach the fade-in after the splash has finished.
            Thread.sleep(200);
        } finally {
            // The handler is restored in finally so later tests keep the previous one even when
            // routing fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing with an empty list puts the recorded errors into the failure message.
        assertEquals(List.of(), errors);
    }

    @Test
    public void automaticTimeOffClosesTheSplashWithItsMessage() {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 0);
        SplashActivity splash = TestSupport.open(SplashActivity.class);
        // The splash is already finishing once setup returns, so the check needs no wait.
        assertTrue(splash.isFinishing());
        assertEquals("Please turn on auto date time", ShadowToast.getTextOfLatestToast());
        // Null means the splash started no other screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
