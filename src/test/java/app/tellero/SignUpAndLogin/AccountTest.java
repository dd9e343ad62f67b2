/*
 * Checks sign-up, login and password reset against the backend. It covers which screen each
 * outcome opens, what lands in the "logindetails" preferences, which refusals are shown, and that
 * invalid input sends nothing. A listener on MyVolley's shared queue records the URL of each
 * queued request into sent, so tests can assert exactly which calls were made. Accounts in other
 * states are prepared by direct posts through create and onboard. Each screen helper fills its
 * form, presses its button and returns the screen for inspection.
 */
package app.tellero.SignUpAndLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.tellero.Activity.SignUpAndLogin.CreateAccountActivity;
import app.tellero.Activity.SignUpAndLogin.LoginActivity;
import app.tellero.Activity.SignUpAndLogin.ResetPasswordActivity;
import app.tellero.Activity.VendorDetails.DashboardActivity;
import app.tellero.Activity.VendorDetails.PersonalInfoActivity;
import app.tellero.Activity.VendorDetails.UnverifiedDetails;
import app.tellero.NetworkOperation.IJSONParseListener;
import app.tellero.NetworkOperation.JSONRequestResponse;
import app.tellero.NetworkOperation.MyVolley;
import app.tellero.R;
import app.tellero.TestSupport;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountTest {
    /**
     * Base for the onboarding and personal-info calls. Account creation is posted to a separate
     * path, written out where it is used.
     */
    private static final String API = "https://connect.vendorportal.example/app/VendorApi/";
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<String> sent = new ArrayList<>();
    /**
     * Only the queued event is kept, so each request is recorded once, even though Volley reports
     * several events per request.
     */
    private final RequestQueue.RequestEventListener recorder = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent.add(request.getUrl());
    };
    /**
     * No login happens in setUp, so any token found here was stored by the test itself.
     */
    private final SharedPreferences login = RuntimeEnvironment.getApplication().getSharedPreferences("logindetails", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        TestSupport.host();
        // MyVolley is initialised before its queue is asked for. The recorder is removed again in
        // tearDown so it does not carry over to later tests using the same queue.
        MyVolley.init(RuntimeEnvironment.getApplication());
        MyVolley.getRequestQueue().addRequestEventListener(recorder);
    }

    @After
    public void tearDown() {
        MyVolley.getRequestQueue().removeRequestEventListener(recorder);
    }

    @Test
    public void createAccountSavesTheLoginAndOpensPersonalInfo() {
        CreateAccountActivity screen = signUp("acct-new@tellero.test", "Abcdefg1", "Abcdefg1");
        assertEquals(PersonalInfoActivity.class.getName(), TestSupport.nextScreen(screen).getComponent().getClassName());
        // A new account gets a token and an id at once, with the message "incomplete". Only the
        // create call is sent.
        assertFalse(login.getString("access_token", "").isEmpty());
        assertFalse(login.getString("id", "").isEmpty());
        assertEquals("incomplete", login.getString("message", ""));
        assertEquals(List.of("https://connect.vendorportal.example/vendor/VendorApi/doCreateAccount"), sent);
    }

    @Test
    public void loginOfACompleteVerifiedAccountOpensTheDashboard() {
        LoginActivity screen = logInOn(TestSupport.SEED_EMAIL, TestSupport.SEED_PASSWORD);
        // The seed account is complete and verified, so login stores "complete", "true" and its id
        // 17.
        assertEquals(DashboardActivity.class.getName(), TestSupport.nextScreen(screen).getComponent().getClassName());
        assertEquals("complete", login.getString("message", ""));
        assertEquals("true", login.getString("verified", ""));
        assertEquals("17", login.getString("id", ""));
    }

    @Test
    public void loginRoutesIncompleteAndUnverifiedAccounts() throws Exception {
        // Only personal info is submitted for this account, so login returns to
        // PersonalInfoActivity with the saved first name already filled in.
        String id = create("acct-half@tellero.test");
        TestSupport.post(API + "doCreatePersonalInfo", "vendor_id", id, "first_name", "Halle");
        Activity personal = TestSupport.open(TestSupport.nextScreen(logInOn("acct-half@tellero.test", "Abcdefg1")));
        assertEquals(PersonalInfoActivity.class, personal.getClass());
        assertEquals("Halle", ((EditText) personal.findViewById(R.id.firstname_personalinfo)).getText().toString());

        // With every step submitted but the checks still pending, login opens UnverifiedDetails
        // and stores verified as "false".
        onboard(create("acct-whole@tellero.test"));
        LoginActivity screen = logInOn("acct-whole@tellero.test", "Abcdefg1");
        assertEquals(UnverifiedDetails.class.getName(), TestSupport.nextScreen(screen).getComponent().getClassName());
        assertEquals("false", login.getString("verified", ""));
    }

    @Test
    public void theServersRefusalsAreShown() {
        // Signing up with the seed email is refused by the server, since that account already
        // exists.
        signUp(TestSupport.SEED_EMAIL, "Abcdefg1", "Abcdefg1");
        // A ProgressDialog is itself an AlertDialog, so the wait skips it and stops only at the
        // refusal alert.
        TestSupport.waitUntil("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("Email already registered", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        LoginActivity screen = logInOn(TestSupport.SEED_EMAIL, "Wrong1234");
        TextView error = screen.findViewById(R.id.error_msg_login);
        TestSupport.waitUntil("the login refusal", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("Invalid email or password", error.getText().toString());
        // A refused login leaves no token behind.
        assertTrue(login.getString("access_token", "").isEmpty());
    }

    @Test
    public void resetPasswordAnswersForKnownAndUnknownEmails() {
        ResetPasswordActivity screen = reset(TestSupport.SEED_EMAIL);
        TextView success = screen.findViewById(R.id.success_msg_reset_password);
        TestSupport.waitUntil("the reset confirmation", () -> success.getVisibility() == View.VISIBLE);
        // A known email gets a success message that names it, while an unknown one gets the error
        // below.
        assertTrue(success.getText().toString().contains(TestSupport.SEED_EMAIL));

        TextView error = reset("nobody@tellero.test").findViewById(R.id.error_msg_reset_password);
        TestSupport.waitUntil("the reset refusal", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("No account found for this email", error.getText().toString());
    }

    @Test
    public void invalidFieldsSendNoRequest() {
        // Each case here fails a local check: empty or malformed email, or passwords that differ.
        // The login and reset calls below fail the same way.
        signUp("", "Abcdefg1", "Abcdefg1");
        CreateAccountActivity invalid = signUp("not-an-email", "Abcdefg1", "Abcdefg1");
        assertEquals("Invalid Email", ((TextView) invalid.findViewById(R.id.req_fld_email_createaccount)).getText().toString());
        CreateAccountActivity differ = signUp("acct-differ@tellero.test", "Abcdefg1", "Abcdefg2");
        assertEquals("Password Does Not match", ((TextView) differ.findViewById(R.id.req_fld_confirmpassword_createaccount)).getText().toString());
        logInOn("", "Abcdefg1");
        logInOn("not-an-email", "Abcdefg1");
        reset("not-an-email");
        // Idling the main looper runs anything already posted, so a request queued late would
        // reach sent before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), sent);
    }

    @Test
    public void loginShowsEveryFieldErrorAndSendsNothing() {
        // "Abc1" is 4 characters, under the minimum of 8. "abcdefgh" meets the length but has no
        // capital letter, and it still shows the password marker.
        LoginActivity tooShort = logInOn("not-an-email", "Abc1");
        assertEquals(View.VISIBLE, tooShort.findViewById(R.id.req_fld_email_login).getVisibility());
        assertEquals(View.VISIBLE, tooShort.findViewById(R.id.req_fld_password_login).getVisibility());
        assertEquals("Please enter minimum 8 characters", TestSupport.text(tooShort, R.id.req_fld_password_login));
        LoginActivity noCapital = logInOn("", "abcdefgh");
        assertEquals(View.VISIBLE, noCapital.findViewById(R.id.req_fld_email_login).getVisibility());
        assertEquals(View.VISIBLE, noCapital.findViewById(R.id.req_fld_password_login).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), sent);
    }

    private CreateAccountActivity signUp(String email, String password, String repeat) {
        CreateAccountActivity screen = TestSupport.open(CreateAccountActivity.class);
        ((EditText) screen.findViewById(R.id.email_id_createaccount)).setText(email);
        ((EditText) screen.findViewById(R.id.password_createaccount)).setText(password);
        ((EditText) screen.findViewById(R.id.confirm_password_createaccount)).setText(repeat);
        ((CheckBox) screen.findViewById(R.id.termsandconditions_createaccount)).setChecked(true);
        screen.findViewById(R.id.create_account_btn).performClick();
        return screen;
    }

    private LoginActivity logInOn(String email, String password) {
        LoginActivity screen = TestSupport.open(LoginActivity.class);
        ((EditText) screen.findViewById(R.id.email_login)).setText(email);
        ((EditText) screen.findViewById(R.id.password_login)).setText(password);
        screen.findViewById(R.id.login_btn).performClick();
        return screen;
    }

    private ResetPasswordActivity reset(String email) {
        ResetPasswordActivity screen = TestSupport.open(ResetPasswordActivity.class);
        ((EditText) screen.findViewById(R.id.email_reset_password)).setText(email);
        screen.findViewById(R.id.send_btn_reset_password).performClick();
        return screen;
    }

    private static String create(String email) throws Exception {
        // Creates the account by a direct post, without the screen, and returns its new id. The
        // fixed password "Abcdefg1" is what the later logInOn calls use.
        return TestSupport.post("https://connect.vendorportal.example/vendor/VendorApi/doCreateAccount", "email", email, "password", "Abcdefg1",
                "re_password", "Abcdefg1", "device_id", "").getJSONObject("data").getString("id");
    }

    /** Every onboarding step submitted, as the onboarding screens do; the checks stay pending. */
    private static void onboard(String id) throws Exception {
        TestSupport.post(API + "doCreatePersonalInfo", "vendor_id", id, "first_name", "Whole");
        TestSupport.post(API + "doCreateBusinessInfo", "vendor_id", id, "business_name", "Whole Works");
        TestSupport.post(API + "doCreateServiceInfo", "vendor_id", id, "service_ids", "1");
        TestSupport.post(API + "doCreatePaymentInfo", "vendor_id", id, "account_number", "1234567");
        // Both file fields receive the same three-byte temporary file.
        File side = File.createTempFile("side", ".jpg");
        Files.write(side.toPath(), new byte[]{1, 2, 3});
        Bundle params = new Bundle();
        params.putString("vendor_id", id);
        // The one-slot array lets the callback store the answer where the wait can see it. An
        // error answer fails the test from inside the callback.
        final JSONObject[] answer = new JSONObject[1];
        JSONRequestResponse request = new JSONRequestResponse(RuntimeEnvironment.getApplication());
        request.setFile("document_fs", side.getPath(), "document_bs", side.getPath(), 2);
        request.getResponse(Request.Method.POST, API + "doCreateVerifyDocument", 1, new IJSONParseListener() {
            public void SuccessResponse(JSONObject response, int reqCode) {
                answer[0] = response;
            }
            public void SuccessResponseArray(JSONArray response, int reqCode) {
            }
            public void SuccessResponseRaw(String response, int reqCode) {
            }
            public void ErrorResponse(VolleyError error, int reqCode) {
                throw new AssertionError(error);
            }
        }, params, false, "");
        TestSupport.waitUntil("the documents", () -> answer[0] != null);
        // The upload must be accepted before the login that follows can see a fully onboarded
        // account.
        assertEquals("success", answer[0].getString("status"));
    }
}
