package app.tellero;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Filter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.tellero.NetworkOperation.IJSONParseListener;
import app.tellero.NetworkOperation.JSONRequestResponse;
import app.tellero.NetworkOperation.MyVolley;
import backend.Backend;

/** Starts the backend replacement and lets the main looper run while a test waits for the app. */
public final class TestSupport {
    /**
     * The account that logIn is called with by the dashboard tests.
     */
    public static final String SEED_EMAIL = "vendor@tellero.test";
    public static final String SEED_PASSWORD = "Vendor123";

    private TestSupport() {
    }

    /** The backend, automatic date and time on (the splash insists on it). */
    public static void host() {
        Backend.start();
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
    }

    /**
     * Polls the condition and runs queued main-looper tasks between checks. Answers from network
     * threads are posted there and run only when the test idles the looper. Fails after 20
     * seconds.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(getMainLooper()).idle();
            try {
                // The pause lets worker threads make progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Posts a form to the backend through the app's JSONRequestResponse and MyVolley. */
    public static JSONObject post(String url, String... keysAndValues) {
        Bundle params = new Bundle();
        // Arguments come in key, value pairs. For example, ("email", "a", "password", "b") gives
        // two entries. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A one-element array so the anonymous listener can hand the answer out.
        final JSONObject[] answer = new JSONObject[1];
        // MyVolley is initialised before the request is built.
        MyVolley.init(RuntimeEnvironment.getApplication());
        new JSONRequestResponse(RuntimeEnvironment.getApplication()).getResponse(Request.Method.POST, url, 7, new IJSONParseListener() {
            public void SuccessResponse(JSONObject response, int reqCode) {
                answer[0] = response;
            }
            public void SuccessResponseArray(JSONArray response, int reqCode) {
            }
            public void SuccessResponseRaw(String response, int reqCode) {
            }
            public void ErrorResponse(VolleyError error, int reqCode) {
                // An error answer fails the test at once instead of running into the 20-second
                // timeout.
                throw new AssertionError(error);
            }
        }, params, false, "");
        waitUntil("the server's answer", () -> answer[0] != null);
        return answer[0];
    }

    /** Logs a complete account in as LoginActivity does and saves the login where the app reads it. */
    public static String logIn(String email, String password) throws Exception {
        JSONObject data = post("https://api.vendorconnect.example/portal/VendorApi/doLogin", "email", email, "password", password, "device_id", "").getJSONObject("data");
        // Uses the same keys the splash reads. "verified" is "true" only when the login status is
        // "complete".
        RuntimeEnvironment.getApplication().getSharedPreferences("logindetails", Context.MODE_PRIVATE).edit()
                .putString("access_token", data.getString("access_token"))
                .putString("message", data.getString("status"))
                .putString("id", data.getString("id"))
                .putString("email", email)
                .putString("verified", "complete".equals(data.getString("status")) ? "true" : "false")
                .commit();
        // Tests pass this id as vendor_id on every later call.
        return data.getString("id");
    }

    /** The text of a TextView on the screen. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The next screen that the given one starts, waiting for it. */
    public static Intent nextScreen(Activity from) {
        // The wait only peeks, so the intent stays queued. getNextStartedActivity then removes it,
        // so the next call waits for a later screen.
        waitUntil("a screen started by " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the screen that an intent names, as the system would. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The framework's own Filter: its search runs on a worker thread as on a device (the host's stand-in runs it at once). */
    @Implements(Filter.class)
    public static class RealFilter {
    }

    /** Lets the searches' worker threads finish; their results still wait for the main thread. */
    public static void searched() throws InterruptedException {
        // Only loopers of threads named "Filter" are waited on, and only while they are alive and
        // still have work. The main looper must still be idled to deliver the results.
        for (Looper l : ShadowLooper.getAllLoopers()) {
            while (l.getThread().isAlive() && l.getThread().getName().equals("Filter") && !shadowOf(l).isIdle()) Thread.sleep(10);
        }
    }
}
