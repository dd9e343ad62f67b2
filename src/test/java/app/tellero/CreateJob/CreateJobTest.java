/*
 * Robolectric tests that drive the job-creation screens after TestSupport.host() and a log-in of
 * the seed vendor. They cover the customer screen's job link and phone sending, the details screen
 * with its date and segment picker, address suggestions and photo slots, and the customer-details
 * screen's hand-off to AcceptedJob. The pickers keep their choice in static fields such as
 * SelectTime1.formattedDate and SelectTime.time, so each test sets those fields before opening a
 * screen. Results are checked on screen and also by reading the stored job back through
 * JOB_DETAILS. Small helpers walk the view tree depth-first to find and click calendar cells and
 * buttons.
 */
package app.tellero.CreateJob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.stacktips.view.DayView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import app.tellero.Activity.CreateJob.CreateJobCustomer;
import app.tellero.Activity.CreateJob.CreateJobCustomerDetails;
import app.tellero.Activity.CreateJob.CreateJobDetails;
import app.tellero.Activity.CreateJob.SelectTime;
import app.tellero.Activity.CreateJob.SelectTime1;
import app.tellero.Activity.JobProgress.AcceptedJob;
import app.tellero.NetworkOperation.MyVolley;
import app.tellero.R;
import app.tellero.TestSupport;
import app.tellero.Utils.Constant;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CreateJobTest {
    /**
     * Endpoint that returns a stored job by vendor_id and job_id; the create test reads the job
     * back through it to compare with what the screens showed.
     */
    private static final String JOB_DETAILS = "https://connect.servicepro.example/api/VendorApi/getJobDetailsById";
    /**
     * The app's "logindetails" preferences, where the screens leave job_id, customer_phone and the
     * saved profile.
     */
    private SharedPreferences login;
    /**
     * The default zone as it was before setUp changed it, so restoreZone can put it back after
     * each test.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        // The pickers read the local hour: this zone puts it between six and seven in the morning, so today's
        // first segment is over and the later ones are open, whatever the hour of the run.
        zone = TimeZone.getDefault();
        // Worked example: a run at 14:xx UTC gives an offset of 6 - 14 = -8 hours, so local time
        // reads 06:xx; the offset stays within -17 to +6, which ZoneOffset.ofHours accepts.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(6 - LocalTime.now(ZoneOffset.UTC).getHour())));
        // Setup runs in this order: host, then log in, then read the preferences the log-in
        // filled.
        TestSupport.host();
        TestSupport.logIn(TestSupport.SEED_EMAIL, TestSupport.SEED_PASSWORD);
        login = RuntimeEnvironment.getApplication().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
    }

    @After
    public void restoreZone() {
        // Runs after every test, pass or fail, so later test classes see the real default zone.
        TimeZone.setDefault(zone);
    }

    @Test
    public void sendsTheVendorsJobLinkToACustomersPhone() {
        CreateJobCustomer screen = TestSupport.open(CreateJobCustomer.class);
        TextView link = screen.findViewById(R.id.job_link_create_job_customers);
        // The link loads asynchronously and ends in the seed vendor's id, the same 17 posted as
        // vendor_id further down.
        TestSupport.waitUntil("the job link", () -> link.getText().toString().endsWith("/book/17"));
        // Sending needs the profile, so the test waits until its JSON is in the preferences before
        // typing a number.
        TestSupport.waitUntil("the profile", () -> login.getString("personalinfo", "").contains("first_name"));

        EditText phone = screen.findViewById(R.id.phone_create_job_customer);
        phone.setText("4165550142");
        // The phone field adds the +1 prefix to the ten digits typed.
        assertEquals("+14165550142", phone.getText().toString());
        screen.findViewById(R.id.send_link_phone_create_job_customer).performClick();
        // A progress dialog shows while the request runs; it must be gone once the success toast
        // appears.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.waitUntil("the success toast", () -> "Job link sent to customer successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offlineTheProfileIsAskedForOnceNotOverAndOver() throws Exception {
        // MyVolley keeps its queue in a static field, so reflection swaps it for the whole app and
        // saves the live one in online.
        Field queue = MyVolley.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        Object online = queue.get(null);
        AtomicInteger requests = new AtomicInteger();
        // The queue's network counts each attempt and fails it with NoConnectionError, so every
        // request the screen sends errors at once.
        RequestQueue offline = new RequestQueue(new NoCache(), request -> {
            requests.incrementAndGet();
            throw new NoConnectionError();
        });
        // Starts the dispatcher threads; without this the queued requests would never reach the
        // counting network.
        offline.start();
        queue.set(null, offline);
        try {
            TestSupport.open(CreateJobCustomer.class);
            // Two requests are the job link and the profile; the extra half second gives a retry
            // loop time to push the count past two.
            TestSupport.waitUntil("the profile request", () -> requests.get() >= 2);
            long later = System.currentTimeMillis() + 500;
            TestSupport.waitUntil("half a second", () -> System.currentTimeMillis() > later);
            assertEquals("the job link and the profile, once each", 2, requests.get());
        } finally {
            // Restored in finally so a failed assertion does not leave later tests offline.
            queue.set(null, online);
            offline.stop();
        }
    }

    @Test
    public void entersAJobWithThreePhotosAndOpensItAccepted() throws Exception {
        SelectTime1.formattedDate = LocalDate.now().plusDays(3).toString(); // left by an earlier reschedule
        CreateJobCustomer start = TestSupport.open(CreateJobCustomer.class);
        start.findViewById(R.id.create_job_btn_create_job_customer).performClick();
        // Built through a controller so that pause().resume() can later rerun the resume step,
        // which fills the slot label from the picker.
        ActivityController<CreateJobDetails> controller = Robolectric.buildActivity(CreateJobDetails.class, TestSupport.nextScreen(start)).setup();
        CreateJobDetails details = controller.get();

        // the picker: a slot alone is not enough, the new job has no date yet
        details.findViewById(R.id.layout_select_time).performClick();
        Intent picker = TestSupport.nextScreen(details);
        // The details screen opens the picker with "isDecor" set to "yes".
        assertEquals("yes", picker.getStringExtra("isDecor"));
        SelectTime1 time = (SelectTime1) TestSupport.open(picker);
        ((GridView) time.findViewById(R.id.gridview_selecttime)).performItemClick(null, 5, 0);
        time.findViewById(R.id.acceptbtn_select_time).performClick();
        // A segment alone is rejected even though formattedDate holds a date left from earlier.
        assertEquals("Please select a Date", ShadowToast.getTextOfLatestToast());
        // Day 15 of next month is always in the month shown after one ">" click, whatever today's
        // date.
        LocalDate day = LocalDate.now().plusMonths(1).withDayOfMonth(15);
        click(find(time.findViewById(R.id.calendar_view), v -> v instanceof Button && ">".contentEquals(((Button) v).getText())));
        click(dayCell(time, day));
        time.findViewById(R.id.acceptbtn_select_time).performClick();
        // Finishing is how the picker signals an accepted choice.
        assertTrue(time.isFinishing());
        // opened again, it shows the month of the date picked (its "isDecor"), that date marked
        details.findViewById(R.id.layout_select_time).performClick();
        // dayCell finds the day without turning the month, which shows the picker reopened on the
        // picked month; white text marks the picked day.
        assertEquals(Color.WHITE, ((DayView) dayCell((SelectTime1) TestSupport.open(TestSupport.nextScreen(details)), day)).getCurrentTextColor());
        controller.pause().resume();
        String slot = ((TextView) details.findViewById(R.id.select_time_create_job_details)).getText().toString();
        // The label pairs the segment from position 5 with the picked date.
        assertTrue(slot, slot.startsWith("10 - 11 AM on "));

        ((EditText) details.findViewById(R.id.job_desc_create_job_details)).setText("Fix the kitchen sink");
        ((EditText) details.findViewById(R.id.timing_constraints_create_job_details)).setText("After 10");
        AutoCompleteTextView address = details.findViewById(R.id.search_address_create_job_details);
        address.setText("King St");
        // Suggestions arrive asynchronously into the adapter, so the drop-down can only be shown
        // once it has items.
        TestSupport.waitUntil("address suggestions", () -> address.getAdapter().getCount() > 0);
        address.showDropDown();
        assertTrue(address.isPopupShowing());
        // onCommitCompletion selects the adapter item at the CompletionInfo's position, here 0.
        address.onCommitCompletion(new CompletionInfo(0, 0, null)); // a tap on the first suggestion
        assertEquals("100 King St W, Toronto, ON M5X 1A9, Canada", address.getText().toString());
        // Both permissions are granted up front because addPhoto expects each frame click to show
        // the chooser dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        for (int frame : new int[]{R.id.upload_pic_one_create_job_details, R.id.upload_pic_two_create_job_details, R.id.upload_pic_three_create_job_details}) {
            addPhoto(details, frame);
        }
        // The third image view shows only once the third cropped photo is delivered.
        assertEquals(View.VISIBLE, details.findViewById(R.id.image_three_create_job_details).getVisibility());
        details.findViewById(R.id.continue_btn_create_job_details).performClick();

        CreateJobCustomerDetails customer = (CreateJobCustomerDetails) TestSupport.open(TestSupport.nextScreen(details));
        ((EditText) customer.findViewById(R.id.name_create_job_customer_details)).setText("Nora Lake");
        ((EditText) customer.findViewById(R.id.email_create_job_customer_details)).setText("nora.lake@tellero.test");
        ((EditText) customer.findViewById(R.id.phone_create_job_customer_details)).setText("6475550123");
        customer.findViewById(R.id.create_job_btn_create_job_customer_details).performClick();
        Intent opened = TestSupport.nextScreen(customer);
        assertEquals(AcceptedJob.class.getName(), opened.getComponent().getClassName());
        // The create flow leaves this static flag true for the screen it opens.
        assertTrue(Constant.CREATEJOBFLAG);
        String jobId = login.getString("job_id", "");
        // The customer's phone is kept in the preferences for AcceptedJob to send the link to.
        assertEquals("6475550123", login.getString("customer_phone", ""));

        JSONObject job = TestSupport.post(JOB_DETAILS, "vendor_id", "17", "job_id", jobId).getJSONObject("data");
        // The stored date is the picked day in ISO form, and the stored timing is exactly the
        // label shown on the details screen.
        assertEquals(day.toString(), job.getString("job_date"));
        assertEquals(slot, job.getString("job_timing"));
        assertEquals("Nora Lake", job.getString("first_name") + " " + job.getString("last_name"));
        for (String image : new String[]{"image_one", "image_two", "image_three"}) {
            // Each of the three uploads comes back as a path under /uploads/.
            assertTrue(image, job.getString(image).contains("/uploads/"));
        }

        // AcceptedJob shows the new job as accepted and sends the customer its link once
        AcceptedJob accepted = (AcceptedJob) TestSupport.open(opened);
        TextView button = accepted.findViewById(R.id.onmyway_btn_accepted_job);
        // AcceptedJob clears customer_phone once the link is sent; the default "x" keeps a missing
        // key from counting as cleared.
        TestSupport.waitUntil("the job link sent", () -> login.getString("customer_phone", "x").isEmpty());
        assertEquals("ON MY WAY", button.getText().toString());
        assertEquals("Fix the kitchen sink", ((TextView) accepted.findViewById(R.id.job_details_accepted_jobs)).getText().toString());
    }

    @Test
    public void pickerReturnsOnlyTheDayAndSegmentsPickedNow() throws Exception {
        SelectTime1.formattedDate = ""; // as the create-job button leaves it
        // Opened with no intent extras, as a fresh job screen.
        ActivityController<CreateJobDetails> controller = Robolectric.buildActivity(CreateJobDetails.class).setup();
        CreateJobDetails details = controller.get();
        details.findViewById(R.id.layout_select_time).performClick();
        SelectTime1 time = (SelectTime1) TestSupport.open(TestSupport.nextScreen(details));
        GridView grid = time.findViewById(R.id.gridview_selecttime);
        View calendar = time.findViewById(R.id.calendar_view);
        // Kept because the test turns forward twice: once to pick a day, once after picking today.
        View next = find(calendar, v -> v instanceof Button && ">".contentEquals(((Button) v).getText()));
        click(next);
        click(dayCell(time, LocalDate.now().plusMonths(1).withDayOfMonth(15)));
        // With the local hour at 6, position 0 has ended and is dropped from the result, while
        // position 18 is kept.
        grid.performItemClick(null, 0, 0); // 5 - 6 AM, over by now today
        grid.performItemClick(null, 18, 0); // the last night segment
        click(find(calendar, v -> v instanceof Button && "<".contentEquals(((Button) v).getText())));
        click(dayCell(time, LocalDate.now()));
        // Turning the month after picking today must not unpick it.
        click(next); // browsing on leaves today picked
        time.findViewById(R.id.acceptbtn_select_time).performClick();
        assertTrue(time.isFinishing());
        controller.pause().resume();
        // Worked result: of positions 0 and 18, only 18, labelled "11 - 12 AM", is still open
        // today, so the label is that segment on today's date.
        assertEquals("11 - 12 AM on " + new SimpleDateFormat("MMM dd", Locale.getDefault()).format(new Date()),
                TestSupport.text(details, R.id.select_time_create_job_details));
        // The picker stores the chosen day in ISO form, which the create request later sends.
        assertEquals(LocalDate.now().toString(), SelectTime1.formattedDate);

        // opened again, no segment picked now: nothing is returned
        details.findViewById(R.id.layout_select_time).performClick();
        SelectTime1 again = (SelectTime1) TestSupport.open(TestSupport.nextScreen(details));
        // The reopened picker shows no segment chosen in this session, so accept warns and the
        // screen stays open.
        again.findViewById(R.id.acceptbtn_select_time).performClick();
        assertEquals("Please select a time segment", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void slotPickerReturnsTheLastNightSlotAndNoneLeftFromARetry() throws Exception {
        // a requested job booked for the night, as AcceptedJob leaves the picker's fields
        SelectTime.type = "select time slot";
        // These fields are set the way AcceptedJob sets them for a job booked for the night.
        SelectTime.timeSlot = "night";
        SelectTime.timeslots.clear();
        SelectTime.timeslots.add("night");
        SelectTime.formattedDate = LocalDate.now().minusDays(1).toString();
        // This picker is opened with "isDecor" set to "no".
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SelectTime.class).putExtra("isDecor", "no");
        SelectTime past = (SelectTime) TestSupport.open(open);
        GridView grid = past.findViewById(R.id.gridview_selecttime);
        grid.performItemClick(null, 18, 0);
        past.findViewById(R.id.acceptbtn_select_time).performClick();
        // A date before today is refused, even with a segment picked.
        assertEquals("This is not a valid date", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 18, 0);
        past.findViewById(R.id.acceptbtn_select_time).performClick();
        // After the refusal and another click on the same position, nothing counts as picked, so
        // accept asks for a segment.
        assertEquals("Please select a time segment", ShadowToast.getTextOfLatestToast());

        SelectTime.formattedDate = LocalDate.now().plusDays(1).toString();
        SelectTime tomorrow = (SelectTime) TestSupport.open(open);
        ((GridView) tomorrow.findViewById(R.id.gridview_selecttime)).performItemClick(null, 18, 0);
        tomorrow.findViewById(R.id.acceptbtn_select_time).performClick();
        assertTrue(tomorrow.isFinishing());
        // Accepting a future date writes the segment's label into the static SelectTime.time.
        assertEquals("11 - 12 AM", SelectTime.time);
    }

    @Test
    public void anEmptyRequiredFieldShowsItsMessageAndSendsNothing() {
        CreateJobDetails details = TestSupport.open(CreateJobDetails.class);
        // Continue with every field empty must show the required labels and start no activity.
        details.findViewById(R.id.continue_btn_create_job_details).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.req_fld_job_desc_create_job_details).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.req_fld_select_time_create_job_details).getVisibility());
        assertNull(shadowOf(details).getNextStartedActivity());

        CreateJobCustomerDetails customer = TestSupport.open(CreateJobCustomerDetails.class);
        ((EditText) customer.findViewById(R.id.email_create_job_customer_details)).setText("empty.name@tellero.test");
        ((EditText) customer.findViewById(R.id.phone_create_job_customer_details)).setText("6475550100");
        customer.findViewById(R.id.create_job_btn_create_job_customer_details).performClick();
        TextView label = customer.findViewById(R.id.req_fld_name_create_job_customer_details);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("Required Field", label.getText().toString());
        // The empty name is caught before any request is sent, so no progress dialog ever appears.
        assertNull("no request, so no progress dialog", ShadowDialog.getLatestDialog());
    }

    /** Takes a photo from the gallery through the crop screen into the given frame's slot. */
    private static void addPhoto(CreateJobDetails details, int frame) throws Exception {
        details.findViewById(frame).performClick();
        // The chooser's negative button takes the gallery route, whose intent is the next started
        // activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowActivity shadow = shadowOf(details);
        Intent gallery = TestSupport.nextScreen(details);
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A small 60x40 JPEG gives the crop screen a real image to decode.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers the gallery pick as the chosen file's URI, which makes the details screen start
        // the crop screen.
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = TestSupport.nextScreen(details);
        Activity cropper = TestSupport.open(crop);
        // The first Button in the crop screen's view tree is clicked to finish the crop.
        click(find(cropper.getWindow().getDecorView(), v -> v instanceof Button));
        // The crop screen's own result code and intent are passed back into the details screen,
        // filling the frame's slot.
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    private static View dayCell(SelectTime1 time, LocalDate day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields, so the Date built below is midnight and can equal the
        // cell's date.
        c.clear();
        // Calendar months count from 0, so the 15th of March is set as month 2.
        c.set(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // Only day cells with a click listener are matched.
        return find(time.findViewById(R.id.calendar_view), v -> v instanceof DayView && v.hasOnClickListeners() && c.getTime().equals(((DayView) v).getDate()));
    }

    private static View find(View root, java.util.function.Predicate<View> which) {
        // Pre-order depth-first search: a matching parent is returned before its children, and the
        // first match in child order wins.
        if (which.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), which);
                if (v != null) return v;
            }
        }
        // null when nothing in the tree matches; click turns that into a failed assertion.
        return null;
    }

    private static void click(View v) {
        // Fails with an assertion instead of a NullPointerException when find matched nothing.
        assertNotNull(v);
        v.performClick();
    }
}
