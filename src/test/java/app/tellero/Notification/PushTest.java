/*
 * Tests the push flow with Robolectric. The stored Firebase token must reach both sign-up and
 * log-in as device_id. Each incoming message tag must post one notification on the channel "vbb"
 * whose tap opens the right screen. An email-verified message instead moves an open unverified
 * screen on to the dashboard. Messages with no notification or no tag must leave no trace. receive
 * builds a new messaging service per message and idles the main looper, so posted work has
 * finished before the assertions run. notifications reads what the shadow notification manager
 * holds.
 */
package app.tellero.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.tellero.Activity.JobProgress.AcceptedJob;
import app.tellero.Activity.JobProgress.JobRating;
import app.tellero.Activity.SignUpAndLogin.CreateAccountActivity;
import app.tellero.Activity.SignUpAndLogin.LoginActivity;
import app.tellero.Activity.VendorDetails.DashboardActivity;
import app.tellero.Activity.VendorDetails.UnverifiedDetails;
import app.tellero.NetworkOperation.MyVolley;
import app.tellero.R;
import app.tellero.TestSupport;
import app.tellero.Utils.Constant;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PushTest {
    /**
     * Shared application context used for preferences, system services and broadcast checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.host();
    }

    @Test
    public void theSavedTokenIsSentBySignUpAndLogin() {
        // Creating the instance-id service is expected to leave the current token in the
        // pushdetails preference, which the next lines check.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, app.getSharedPreferences("pushdetails", Context.MODE_PRIVATE).getString("firebaseToken", ""));

        List<String> deviceIds = new ArrayList<>();
        MyVolley.init(app);
        // Records device_id from each request body when it is queued. Prefixing "?" lets Uri parse
        // the form body as a query: "email=a&device_id=T" becomes "?email=a&device_id=T", which
        // yields "T". The checked exceptions are wrapped because the listener cannot throw them.
        RequestQueue.RequestEventListener recorder = (request, event) -> {
            try {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) deviceIds.add(Uri.parse("?" + new String(request.getBody(), "UTF-8")).getQueryParameter("device_id"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
        MyVolley.getRequestQueue().addRequestEventListener(recorder);
        try {
            CreateAccountActivity signUp = TestSupport.open(CreateAccountActivity.class);
            ((EditText) signUp.findViewById(R.id.email_id_createaccount)).setText("push-token@tellero.test");
            ((EditText) signUp.findViewById(R.id.password_createaccount)).setText("Abcdefg1");
            ((EditText) signUp.findViewById(R.id.confirm_password_createaccount)).setText("Abcdefg1");
            ((CheckBox) signUp.findViewById(R.id.termsandconditions_createaccount)).setChecked(true);
            signUp.findViewById(R.id.create_account_btn).performClick();
            TestSupport.nextScreen(signUp);

            LoginActivity login = TestSupport.open(LoginActivity.class);
            ((EditText) login.findViewById(R.id.email_login)).setText("push-token@tellero.test");
            ((EditText) login.findViewById(R.id.password_login)).setText("Abcdefg1");
            login.findViewById(R.id.login_btn).performClick();
            TestSupport.nextScreen(login);
        } finally {
            // Removed in finally so the recorder never sees requests from later code, even when a
            // step above fails.
            MyVolley.getRequestQueue().removeRequestEventListener(recorder);
        }
        // Exactly two queued requests are expected, one from sign-up and one from log-in, each
        // carrying the saved token.
        assertEquals(List.of(token, token), deviceIds);
    }

    @Test
    public void emailVerifiedRefreshesTheOpenUnverifiedScreenAndPostsNothing() throws Exception {
        // Creates the account directly through the API with an empty device_id. Its id and access
        // token are then stored so the unverified screen loads as that account.
        JSONObject data = TestSupport.post("https://connect.vendorportal.example/vendor/VendorApi/doCreateAccount", "email", "push-verify@tellero.test",
                "password", "Abcdefg1", "re_password", "Abcdefg1", "device_id", "").getJSONObject("data");
        app.getSharedPreferences("logindetails", Context.MODE_PRIVATE).edit().putString("id", data.getString("id"))
                .putString("access_token", data.getString("access_token")).commit();
        UnverifiedDetails screen = TestSupport.open(UnverifiedDetails.class);
        TextView email = screen.findViewById(R.id.email_status_unverified);
        TestSupport.waitUntil("the pending status", () -> email.getText().toString().equals("Pending"));

        // The backend marks the email verified before the message arrives, so the refresh
        // triggered by the message sees the new state.
        Backend.verify("push-verify@tellero.test");
        receive(new RemoteMessage.Notification("Verified", "Your email is verified", "email varified", null));
        assertEquals(DashboardActivity.class.getName(), TestSupport.nextScreen(screen).getComponent().getClassName());
        // Besides moving to the dashboard, the verified message must not post any notification.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void acceptedJobsOpenTheJobAndMarkTheOpenDashboard() throws Exception {
        // Logs in and opens the dashboard first, so the isNotification flag can be checked on an
        // open dashboard.
        TestSupport.logIn(TestSupport.SEED_EMAIL, TestSupport.SEED_PASSWORD);
        TestSupport.open(DashboardActivity.class);
        assertTab("job_accepted", "501", AcceptedJob.class);
        assertEquals("yes", Constant.readSharePrefrence(app, "isNotification"));
    }

    @Test
    public void cancelledJobsOpenTheRating() {
        // Runs without logging in; the tag alone decides that the tap opens the rating screen.
        assertTab("job_cancelled", "503", JobRating.class);
    }

    @Test
    public void otherMessagesOpenTheNotificationList() {
        // An empty job id sends no link, so assertTab skips the job_id check.
        assertTab("new_offer", "", app.tellero.Activity.Others.Notification.class);
    }

    @Test
    public void messagesWithoutNotificationOrTagAreDropped() {
        // Both cases come through one service: a message with no notification, and a notification
        // whose tag is null.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(null));
        service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("Job", "No tag", null, Uri.parse("504"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications().isEmpty());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        // Neither dropped message may store a job id.
        assertFalse(app.getSharedPreferences("logindetails", Context.MODE_PRIVATE).contains("job_id"));
    }

    /** Receives a message with the tag; its notification shows both strings and a tap opens the screen. */
    private void assertTab(String tag, String jobId, Class<?> screen) {
        // Clears earlier notifications so the count of one below belongs to this message only.
        app.getSystemService(NotificationManager.class).cancelAll();
        // The job id travels as the notification's link; an empty id sends null instead.
        receive(new RemoteMessage.Notification("Title " + tag, "Body " + tag, tag, jobId.isEmpty() ? null : Uri.parse(jobId)));
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("vbb", n.getChannelId());
        assertEquals("Title " + tag, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body " + tag, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(app.getSystemService(NotificationManager.class).getNotificationChannel("vbb") != null);
        Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
        // Only the last saved intent is checked, so any intents placed before it do not affect the
        // test.
        assertEquals(screen.getName(), opens[opens.length - 1].getComponent().getClassName());
        if (!jobId.isEmpty()) {
            assertEquals(jobId, app.getSharedPreferences("logindetails", Context.MODE_PRIVATE).getString("job_id", ""));
        }
    }

    private void receive(RemoteMessage.Notification notification) {
        // A new service is built for every message, so no state carries over inside the service
        // between calls.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(notification));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }
}
