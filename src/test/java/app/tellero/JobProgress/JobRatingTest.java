/*
 * Drives one job through the backend to completion, then checks the vendor rating screen end to
 * end in Robolectric. The test posts the job's status steps itself, stores the job id in shared
 * preferences, and opens JobRating with no extras. On that screen it attaches a gallery photo
 * through the crop screen, sets a star and feedback, and submits. It then reads the saved rating
 * back from the API. A second opening of the screen must show the rating read-only and must start
 * the job's chat only after the camera and storage permissions are granted in turn.
 */
package app.tellero.JobProgress;

import static app.tellero.TestSupport.text;
import static app.tellero.TestSupport.SEED_EMAIL;
import static app.tellero.TestSupport.nextScreen;
import static app.tellero.TestSupport.post;
import static app.tellero.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.tellero.Activity.Chat.ChatWindow;
import app.tellero.Activity.JobProgress.JobRating;
import app.tellero.R;
import app.tellero.TestSupport;
import app.tellero.Utils.Constant;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class JobRatingTest {
    /**
     * Base URL of the vendor API; move and the read-back in the test append an endpoint name to
     * it.
     */
    private static final String API = "https://connect.vendorhub.example/api/VendorApi/";
    /**
     * Vendor id returned by logIn; every backend post in this class sends it as vendor_id.
     */
    private String vendor;

    @Before
    public void setUp() throws Exception {
        TestSupport.host();
        // Runs before each test, so every test starts from a fresh log-in of the seed vendor.
        vendor = TestSupport.logIn(SEED_EMAIL, TestSupport.SEED_PASSWORD);
    }

    @Test
    public void vendorRatesTheCustomerWithFeedbackAndACroppedPhoto() throws Exception {
        String id = AcceptedJobTest.createdJobWithPhoto(vendor);
        // Posts the steps in array order, en route and then start, before completion; move fails
        // the test on any reply whose status is not success.
        for (String step : new String[]{"doEnrouteTheJob", "doStartTheJob"}) move(id, step);
        // 3600000 milliseconds is one hour, which matches the formatted "01 : 00 : 00" that the
        // duration field is later expected to show.
        move(id, "doCompleteTheJob", "completion_time_formatted", "01 : 00 : 00", "completion_time_miliseconds", "3600000");
        // The screen is opened without an intent extra naming the job, so the id is written to the
        // job_id preference first; commit rather than apply makes it land before open().
        RuntimeEnvironment.getApplication().getSharedPreferences("logindetails", Context.MODE_PRIVATE).edit().putString("job_id", id).commit();
        Constant.JOB_TYPE = "white";
        JobRating r = open();
        assertEquals(View.VISIBLE, r.findViewById(R.id.layout_details_job_rating).getVisibility());
        assertEquals("01 : 00 : 00", text(r, R.id.job_duration_job_rating));

        // a photo from the gallery goes through the crop screen into the first slot
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        r.findViewById(R.id.upload_pic_one_job_rating).performClick();
        // Pressing the negative button of the picker dialog is what makes the screen start the
        // intent taken next.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent gallery = nextScreen(r);
        // Hands back a file Uri for a real JPEG copy, so the crop screen has actual image bytes to
        // load.
        shadowOf(r).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        Intent crop = nextScreen(r);
        Activity cropper = TestSupport.open(crop);
        find(cropper.getWindow().getDecorView(), "Crop").performClick();
        // Forwards the cropper's own result code and data to the rating screen, as if the crop
        // activity had finished and returned.
        shadowOf(r).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertEquals(View.VISIBLE, r.findViewById(R.id.image_one_job_rating).getVisibility());

        ((ViewGroup) r.findViewById(R.id.raingbar_job_rating)).getChildAt(3).performClick();
        ((EditText) r.findViewById(R.id.feedback_job_rating)).setText("Friendly and ready on time");
        r.findViewById(R.id.submit_btn_job_rating).performClick();
        // Submitting goes through the network asynchronously, so the test polls until the
        // given-rating layout appears instead of asserting at once.
        waitUntil("the rating saved", () -> r.findViewById(R.id.layout_given_completion_details_job_rating).getVisibility() == View.VISIBLE);
        assertEquals("You rated Ann Kim", text(r, R.id.rated_customer_name_job_rating));

        JSONObject job = post(API + "getJobDetailsById", "vendor_id", vendor, "job_id", id).getJSONObject("data");
        assertEquals("4", job.getJSONObject("rate_details").getString("rating"));
        assertEquals("Friendly and ready on time", job.getJSONObject("rate_details").getString("feedback"));
        assertTrue(job.getJSONObject("completion_details").getString("completion_image_one").endsWith(".jpg"));
        // Only the first slot was filled, so the backend keeps an empty string for the second
        // image.
        assertEquals("", job.getJSONObject("completion_details").getString("completion_image_two"));
        // the completion photo opens the slider on itself, after the job's own photo
        r.findViewById(R.id.job_completion_showpic_one_jobrating).performClick();
        assertEquals("1", nextScreen(r).getStringExtra("pos"));

        // opened again, the rating is shown read-only; chat opens the job's conversation
        JobRating again = open();
        // On the second opening the input layout is hidden because the job already carries a
        // rating.
        assertEquals(View.GONE, again.findViewById(R.id.layout_details_job_rating).getVisibility());
        assertEquals("Friendly and ready on time", text(again, R.id.feedback_givenbyvendor_job_rating));
        again.findViewById(R.id.job_completion_showpic_one_jobrating).performClick();
        assertEquals("1", nextScreen(again).getStringExtra("pos"));
        // chat asks for the camera, then storage, then opens the job's chat once
        again.findViewById(R.id.chat_btn_job_rating).performClick();
        // Each grant answers the latest permission request, so camera must be answered before
        // storage asks; the reverse order would reuse the wrong request code.
        grant(again, Manifest.permission.CAMERA);
        grant(again, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(ChatWindow.class.getName(), nextScreen(again).getComponent().getClassName());
        // Drains every remaining started intent; any left with a component, such as a second chat
        // screen, fails the test.
        for (Intent left; (left = shadowOf(again).getNextStartedActivity()) != null; ) assertNull(left.getComponent()); // permission requests only
        // The chat screen's static job_id must hold the job that was rated.
        assertEquals(id, ChatWindow.job_id);
    }

    /**
     * Opens a fresh rating screen and blocks until the customer name loads, which shows the job
     * details have arrived.
     */
    private JobRating open() {
        JobRating r = TestSupport.open(JobRating.class);
        waitUntil("the job's details", () -> text(r, R.id.customer_name_job_rating).equals("Ann Kim"));
        return r;
    }

    /**
     * Builds the flat key/value list for post: vendor_id and job_id first, then any extra pairs.
     * For example, completion with four extra strings gives an eight-element array.
     */
    private void move(String id, String endpoint, String... more) throws Exception {
        String[] kv = new String[more.length + 4];
        kv[0] = "vendor_id"; kv[1] = vendor; kv[2] = "job_id"; kv[3] = id;
        System.arraycopy(more, 0, kv, 4, more.length);
        assertEquals("success", post(API + endpoint, kv).getString("status"));
    }

    /**
     * Replays the request code of the latest permission request with one granted result, standing
     * in for the user's answer.
     */
    private static void grant(Activity a, String permission) {
        int code = shadowOf(a).getLastRequestedPermission().requestCode;
        a.onRequestPermissionsResult(code, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /**
     * createTempFile already creates the file, so REPLACE_EXISTING is needed; without it the copy
     * would throw because the target exists.
     */
    private static File photo() throws Exception {
        File f = File.createTempFile("gallery", ".jpg");
        try (InputStream in = Backend.class.getResourceAsStream("customer.jpg")) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return f;
    }


    /**
     * Depth-first search for the first Button whose text equals the label exactly; it returns null
     * when none is found. It locates the crop button, which the test has no id for.
     */
    private static View find(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
