/*
 * Robolectric tests of the accepted-job screen and its time pickers, run after TestSupport.host()
 * and a log-in of the seed vendor. Jobs are made through Backend.addJobRequest or the create-job
 * upload and moved between states by posting to the vendor API; open stores the job id and type
 * where AcceptedJob reads them and waits until the customer's name has loaded. Tests press the
 * screen's buttons, then check both the new labels and the status read back through
 * getJobDetailsById. Timer tests advance the main looper and use Constant.jobTimerVos and per-job
 * preference keys, which setUp clears. The last test checks Constant.checktimings and how the
 * pickers mark past days and slots.
 */
package app.tellero.JobProgress;

import static app.tellero.TestSupport.text;
import static android.os.Looper.getMainLooper;
import static app.tellero.TestSupport.SEED_EMAIL;
import static app.tellero.TestSupport.nextScreen;
import static app.tellero.TestSupport.post;
import static app.tellero.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.stacktips.view.DayView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Locale;
import java.util.function.Predicate;

import app.tellero.Activity.Chat.ChatWindow;
import app.tellero.Activity.JobProgress.AcceptedJob;
import app.tellero.Activity.JobProgress.AllJobs;
import app.tellero.Activity.CreateJob.SelectTime;
import app.tellero.Activity.CreateJob.SelectTime1;
import app.tellero.Activity.Others.PrivacyPolicy;
import app.tellero.Activity.Payment.PaymentDetails;
import app.tellero.Activity.VendorDetails.DashboardActivity;
import app.tellero.Maps.MapViewActivity;
import app.tellero.Model.JobTimerVo;
import app.tellero.NetworkOperation.IJSONParseListener;
import app.tellero.NetworkOperation.JSONRequestResponse;
import app.tellero.NetworkOperation.MyVolley;
import app.tellero.R;
import app.tellero.TestSupport;
import app.tellero.Utils.Constant;
import app.tellero.Utils.ZoomImageSliderActivity;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AcceptedJobTest {
    /**
     * Base of the vendor API; move and job append the endpoint name.
     */
    private static final String API = "https://connect.servicepro.example/api/VendorApi/";
    private SharedPreferences prefs;
    /**
     * The id returned by the log-in, posted as vendor_id with every request.
     */
    private String vendor;

    @Before
    public void setUp() throws Exception {
        TestSupport.host();
        vendor = TestSupport.logIn(SEED_EMAIL, TestSupport.SEED_PASSWORD);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        Constant.jobTimerVos.clear(); // a fresh app process
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void blueJobShowsItsDetailsRatesAndMapAndIsAcceptedWithATimeSlot() throws Exception {
        String id = newJob("blue", "Unblock the laundry drain");
        // The job is moved to tomorrow at "10 - 11 AM" before the screen opens.
        move(id, "doReschedulingJob", "job_date_formatted", day(1), "job_timing", "10 - 11 AM");
        SelectTime.timeSlot = "morning"; // left by an earlier job booked for the "Morning"
        AcceptedJob a = open(id, "blue");
        // A job not yet accepted shows the accept panel.
        assertEquals(View.VISIBLE, a.findViewById(R.id.llAccept).getVisibility());
        assertEquals("Unblock the laundry drain", text(a, R.id.txtTitle));
        RecyclerView rates = a.findViewById(R.id.recyclerPrice);
        // The job's rates list has two rows.
        assertEquals(2, rates.getAdapter().getItemCount());

        a.findViewById(R.id.img).performClick();
        Activity map = TestSupport.open(nextScreen(a));
        assertEquals(MapViewActivity.class, map.getClass());
        // The map screen shows the job's coordinates as text.
        assertEquals("43.6525, -79.3783", text(map, R.id.location_mapview));

        // the accept panel asks for a time slot on the job's day, then accepts with it
        a.findViewById(R.id.btnAccept).performClick();
        Intent pick = nextScreen(a);
        SelectTime picker = (SelectTime) TestSupport.open(pick);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.calender_blockview).getVisibility());
        pickSlot(picker, "2 - 3 PM");
        picker.findViewById(R.id.acceptbtn_select_time).performClick();
        // Only the picker's result code is delivered; no data intent is passed back.
        shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), null);
        waitUntil("the job to be accepted", () -> status(id).equals("accepted/accepted"));
        waitUntil("the main panel", () -> text(a, R.id.onmyway_btn_accepted_job).equals("ON MY WAY"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.llMain).getVisibility());
        // The stored timing starts with the slot picked, not the "morning" left in
        // SelectTime.timeSlot.
        assertTrue(job(id).getString("job_timing").startsWith("2 - 3 PM on "));
    }

    @Test
    public void acceptOnMyWayStartAndCompleteTimeTheJobAndOpenThePayment() throws Exception {
        String id = newJob("white", "Fix the hall light");
        AcceptedJob a = open(id, "white");
        // press returns the label before the click, so each step checks the label shown and the
        // status reached.
        assertEquals("ACCEPT", press(a, "ON MY WAY"));
        assertEquals("accepted/accepted", status(id));
        assertEquals("ON MY WAY", press(a, "START JOB"));
        assertEquals("accepted/enroute", status(id));

        a.findViewById(R.id.click_to_navigate_btn_accepted_job).performClick();
        Intent maps = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertTrue(maps.getDataString().endsWith("daddr=25 Queen St E, Toronto, ON M5C 2Z7, Canada"));

        assertEquals("START JOB", press(a, "COMPLETE JOB"));
        assertEquals("accepted/inprogress", status(id));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds of looper time show as four seconds on the timer.
        assertEquals("00 : 00 : 04", text(a, R.id.timer_accepted_jobs));

        a.findViewById(R.id.onmyway_btn_accepted_job).performClick();
        // Completing the job opens the payment screen right away.
        assertEquals(PaymentDetails.class.getName(), nextScreen(a).getComponent().getClassName());
        JSONObject done = job(id);
        assertEquals("completed/notpaid", done.getString("status") + "/" + done.getString("sub_status"));
        // The backend keeps the same formatted time the screen showed, and PaymentDetails.time
        // gets it in milliseconds: 4 s is 4000.
        assertEquals("00 : 00 : 04", done.getString("completion_time_formatted"));
        assertEquals(4000, PaymentDetails.time);
    }

    @Test
    public void photosOpenTheSliderAndCallAndChatOpenTheirScreens() throws Exception {
        // A job created by the upload path, so it has a stored photo.
        String id = createdJobWithPhoto(vendor);
        AcceptedJob a = open(id, "white");
        a.findViewById(R.id.imageone_accepted_jobs).performClick();
        Intent zoom = nextScreen(a);
        // The slider is told which photo to show as a string extra, "0" for the first.
        assertEquals("0", zoom.getStringExtra("pos"));
        ActivityController<ZoomImageSliderActivity> slider = Robolectric.buildActivity(ZoomImageSliderActivity.class, zoom).setup();
        assertEquals(1, ((ViewPager) slider.get().findViewById(R.id.pager)).getAdapter().getCount());
        assertTrue(ZoomImageSliderActivity.imageList.get(0).endsWith(".jpg"));
        // The slider is torn down so it leaves no running activity behind.
        slider.pause().stop().destroy();

        a.findViewById(R.id.call_btn_accepted_jobs).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialer gets the customer's phone from the job.
        assertEquals("tel:4165550101", dial.getDataString());

        // chat asks for the camera, then storage, then opens the job's chat
        a.findViewById(R.id.chat_btn_accepted_jobs).performClick();
        // Each grant answers the screen's latest permission request; camera comes first, then
        // storage.
        grant(a, Manifest.permission.CAMERA);
        grant(a, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(ChatWindow.class.getName(), nextScreen(a).getComponent().getClassName());
        // The chat screen's static channel id is the job id.
        assertEquals(id, ChatWindow.DEFAULT_CHANNEL_SID);
        assertEquals("Ann Kim", ChatWindow.customerName);
    }

    @Test
    public void rescheduleMovesTheJobToTheDayAndSlotPicked() throws Exception {
        String id = newJob("white", "Hang two shelves");
        move(id, "doAcceptTheJob");
        AcceptedJob a = open(id, "white");
        a.findViewById(R.id.reschedule_accepted_jobs).performClick();
        Intent pick = nextScreen(a);
        assertEquals(SelectTime1.class.getName(), pick.getComponent().getClassName());
        SelectTime1 picker = (SelectTime1) TestSupport.open(pick);
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        clickDay(picker, tomorrow);
        pickSlot(picker, "6 - 7 AM");
        picker.findViewById(R.id.acceptbtn_select_time).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, null);
        waitUntil("the new date", () -> job(id).optString("job_date").equals(tomorrow.toString()));
        String timing = new SimpleDateFormat("MMM dd", Locale.getDefault()).format(java.sql.Date.valueOf(tomorrow));
        assertEquals("6 - 7 AM on " + timing, job(id).getString("job_timing"));
        assertEquals("accepted/accepted", status(id));
    }

    @Test
    public void cancelAndSendTheJobLink() throws Exception {
        String id = newJob("white", "Seal the bathtub");
        move(id, "doAcceptTheJob");
        // A stale customer_id from another screen is left in the preferences; sending the link
        // must still work.
        prefs.edit().putString("customer_id", "302").commit(); // left by another job's rating screen
        AcceptedJob a = open(id, "white");

        a.findViewById(R.id.send_joblink_acceptedjob).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.sendbtn_send_job_link).performClick();
        // Sending with no channel chosen only shows a toast.
        assertEquals("Please select an option", ShadowToast.getTextOfLatestToast());
        popup.findViewById(R.id.email_send_job_link).performClick();
        popup.findViewById(R.id.sendbtn_send_job_link).performClick();
        // Success replaces the popup with one that has an okay button.
        waitUntil("the link sent", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.okay_btn_send_job_link_success) != null);

        a.findViewById(R.id.btnCancel).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the cancel leaves for the job list and closes the job as cancelled.
        assertEquals(AllJobs.class.getName(), nextScreen(a).getComponent().getClassName());
        assertEquals("completed/cancelled", status(id));
    }

    @Test
    public void foldedInfoUnfoldsAndTheInspectionAndQuoteOpenTheirPages() throws Exception {
        prefs.edit().putString("job_id", "504").commit(); // the seed's accepted job with an inspection and a quote
        Constant.JOB_TYPE = "white";
        AcceptedJob a = TestSupport.open(AcceptedJob.class);
        waitUntil("the job's details", () -> text(a, R.id.customer_name_accepted_jobs).equals("Dev Patel"));
        // The extra job info starts folded and opens only through llExpand.
        assertEquals(View.GONE, a.findViewById(R.id.llJobInfo).getVisibility());
        a.findViewById(R.id.llExpand).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.llJobInfo).getVisibility());

        assertEquals("Photos of the old faucet before removal", text(a, R.id.txtInceptionDesc));
        a.findViewById(R.id.llInception).performClick();
        // The inspection row opens a page with the inspection's url extra.
        assertEquals("https://www.vendorportal.example/inspection/faucet", nextScreen(a).getStringExtra("url"));
        assertEquals("Quote for a new faucet: $145", text(a, R.id.txtQuoteDesc));
        a.findViewById(R.id.llQuote).performClick();
        Intent quote = nextScreen(a);
        // The quote row opens PrivacyPolicy with the quote's url.
        assertEquals(PrivacyPolicy.class.getName(), quote.getComponent().getClassName());
        assertEquals("https://www.vendorportal.example/quote/faucet", quote.getStringExtra("url"));
    }

    // ------------------------------------------------------------------ the rules

    @Test
    public void onMyWayOnlyOnTheJobsDay() throws Exception {
        String id = newJob("white", "Replace a door handle");
        move(id, "doAcceptTheJob");
        move(id, "doReschedulingJob", "job_date_formatted", day(1), "job_timing", "10 - 11 AM");
        AcceptedJob a = open(id, "white");
        a.findViewById(R.id.onmyway_btn_accepted_job).performClick();
        // The job was moved to tomorrow, so ON MY WAY only warns and the status stays accepted.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your job date is not today"));
        assertEquals("accepted/accepted", status(id));
    }

    @Test
    public void pausedTimerStandsStillKeepsItsTimeAndResumes() throws Exception {
        AcceptedJob a = open(enrouteJob("Paint the porch railing"), "white");
        press(a, "COMPLETE JOB");
        // After two seconds the paused time reads three, one more than idled, as in the
        // complete-job test.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        a.findViewById(R.id.resume_pause_timer_accepted_jobs).performClick();
        // Pausing asks for a reason in a popup; submitting it pauses the timer.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.submit_btn_popup_reason).performClick();
        assertEquals("Resume", text(a, R.id.resume_pause_timer_accepted_jobs));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five more seconds while paused leave the time at three seconds.
        assertEquals("00 : 00 : 03", text(a, R.id.timer_accepted_jobs));
        String id = prefs.getString("job_id", "");
        // The paused time is saved in milliseconds under a key equal to the job id.
        assertEquals("3000", prefs.getString(id, ""));

        // home, then the app restarts: the paused time comes back from the saved per-job key
        a.findViewById(R.id.back_btn_accepted_job).performClick();
        assertEquals(DashboardActivity.class.getName(), nextScreen(a).getComponent().getClassName());
        // Clearing the in-memory timers makes the reopened screen read the paused time from the
        // saved key.
        Constant.jobTimerVos.clear();
        AcceptedJob again = open(id, "white");
        assertEquals("Resume", text(again, R.id.resume_pause_timer_accepted_jobs));
        assertEquals("00 : 00 : 03", text(again, R.id.timer_accepted_jobs));
        again.findViewById(R.id.resume_pause_timer_accepted_jobs).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second after resume shows five, again one more than three plus one.
        assertEquals("00 : 00 : 05", text(again, R.id.timer_accepted_jobs));
    }

    @Test
    public void runningTimerCountsTheTimeAwayFromTheScreen() throws Exception {
        String id = enrouteJob("Fix the garage door");
        AcceptedJob a = open(id, "white");
        press(a, "COMPLETE JOB");
        // One second of looper time leaves 2000 ms in the job's timer entry.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(R.id.back_btn_accepted_job).performClick();
        nextScreen(a);
        JobTimerVo timer = Constant.jobTimerVos.get(0);
        assertEquals(2000, timer.getTime());
        // Moving backTime back 300000 ms, five minutes, makes the reopened screen add that time
        // away to the timer.
        timer.setBackTime(timer.getBackTime() - 300000); // left five minutes ago
        AcceptedJob again = open(id, "white");
        assertTrue(text(again, R.id.timer_accepted_jobs).startsWith("00 : 05 : 0")); // 2 s + 5 min away + the tick
        assertEquals("Pause", text(again, R.id.resume_pause_timer_accepted_jobs));
    }

    @Test
    public void checktimingsDisablesPastDaysAndTodaysPastSlots() {
        // checktimings is true only when the first value parses and comes strictly before the
        // second; equal values give false.
        assertTrue(Constant.checktimings("2024-03-01", "2024-03-02", "yyyy-MM-dd"));
        assertTrue(!Constant.checktimings("2024-03-02", "2024-03-01", "yyyy-MM-dd"));
        assertTrue(!Constant.checktimings("10:00", "10:00", "HH:mm"));
        // An unparseable first value gives false.
        assertTrue(!Constant.checktimings("yyyy-MM-dd", "2024-03-01", "yyyy-MM-dd"));

        // Three pickers are opened, with formattedDate set to yesterday, tomorrow and today.
        SelectTime1.formattedDate = day(-1);
        SelectTime1 past = TestSupport.open(SelectTime1.class);
        SelectTime1.formattedDate = day(1);
        SelectTime1 future = TestSupport.open(SelectTime1.class);
        SelectTime1.formattedDate = day(0);
        SelectTime1 today = TestSupport.open(SelectTime1.class);
        // The local time as "HH:mm", which compares like the slot ends below.
        String now = LocalTime.now().toString().substring(0, 5);
        TextView[] p = slots(past), f = slots(future), t = slots(today);
        // The end time of each slot in grid order; the last ends at "23:59".
        String[] ends = {"06:00", "07:00", "08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00",
                "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00", "23:59"};
        assertEquals(ends.length, t.length);
        for (int i = 0; i < t.length; i++) {
            assertTrue(disabled(p[i]));
            assertTrue(!disabled(f[i]));
            // Zero-padded "HH:mm" strings compare as times: at "06:30", "06:00" is earlier so its
            // slot is disabled, while "07:00" is not.
            assertEquals(t[i].getText().toString(), ends[i].compareTo(now) < 0, disabled(t[i]));
        }
    }

    // ------------------------------------------------------------------ helpers

    /** A customer's request for today, as the job lists open it. */
    private String newJob(String type, String description) {
        // A request for today at "10 - 11 AM"; Backend returns its job id.
        return Backend.addJobRequest(SEED_EMAIL, type, "Ann Kim", description, "10 - 11 AM");
    }

    private String enrouteJob(String description) throws Exception {
        String id = newJob("white", description);
        // Accepted, then en route, so the main button reads COMPLETE JOB.
        move(id, "doAcceptTheJob");
        move(id, "doEnrouteTheJob");
        return id;
    }

    private AcceptedJob open(String id, String type) {
        // AcceptedJob reads the job id from the preferences and the type from Constant.JOB_TYPE,
        // so both are set before it opens.
        prefs.edit().putString("job_id", id).commit();
        Constant.JOB_TYPE = type;
        AcceptedJob a = TestSupport.open(AcceptedJob.class);
        // Loading is asynchronous; the customer name is the sign that the job's details have
        // arrived.
        waitUntil("the job's details", () -> text(a, R.id.customer_name_accepted_jobs).equals("Ann Kim"));
        return a;
    }

    /** Clicks the main button and waits for its next label; returns the label it had. */
    private static String press(AcceptedJob a, String next) {
        String was = text(a, R.id.onmyway_btn_accepted_job);
        a.findViewById(R.id.onmyway_btn_accepted_job).performClick();
        // Waits for the label the next state should show, since each step updates the backend
        // first.
        waitUntil(next, () -> text(a, R.id.onmyway_btn_accepted_job).equals(next));
        return was;
    }

    private void move(String id, String endpoint, String... more) throws Exception {
        // Worked example: two extra pairs give four values, so kv has eight slots, with vendor_id
        // and job_id first.
        String[] kv = new String[more.length + 4];
        kv[0] = "vendor_id"; kv[1] = vendor; kv[2] = "job_id"; kv[3] = id;
        System.arraycopy(more, 0, kv, 4, more.length);
        // Every move must come back with status "success".
        assertEquals("success", post(API + endpoint, kv).getString("status"));
    }

    private JSONObject job(String id) {
        try {
            return post(API + "getJobDetailsById", "vendor_id", vendor, "job_id", id).getJSONObject("data");
        } catch (Exception e) {
            // Checked exceptions become AssertionError so job can be called inside waitUntil
            // lambdas.
            throw new AssertionError(e);
        }
    }

    private String status(String id) {
        JSONObject j = job(id);
        // A missing field is read as empty, so a job with neither field reads "/".
        return j.optString("status") + "/" + j.optString("sub_status");
    }

    /** An accepted job with one photo, created as the create-job screen posts it. */
    /** An accepted job with one photo, created as the create-job screen posts it. */
    static String createdJobWithPhoto(String vendor) throws Exception {
        File photo = File.createTempFile("job", ".jpg");
        // The bundled photo is copied to a temp file because the request uploads from a file path.
        try (InputStream in = Backend.class.getResourceAsStream("customer.jpg")) {
            Files.copy(in, photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        String[] kv = {"vendor_id", vendor, "job_date", day(0), "job_time", "10 - 11 AM", "job_description", "Fix the gate latch",
                "job_address", "25 Queen St E, Toronto", "customer_name", "Ann Kim", "customer_email", "ann.kim@example.com"};
        Bundle params = new Bundle();
        // kv holds name and value pairs, so i steps by two.
        for (int i = 0; i < kv.length; i += 2) params.putString(kv[i], kv[i + 1]);
        // A one-item array lets the listener hand its response back out of the anonymous class.
        final JSONObject[] answer = new JSONObject[1];
        JSONRequestResponse request = new JSONRequestResponse(RuntimeEnvironment.getApplication());
        request.setFile("image_one", photo.getPath(), 1);
        // The queue is set up before the request is sent.
        MyVolley.init(RuntimeEnvironment.getApplication());
        request.getResponse(Request.Method.POST, API + "doCreateJob", 1, new IJSONParseListener() {
            public void SuccessResponse(JSONObject response, int reqCode) { answer[0] = response; }
            public void SuccessResponseArray(JSONArray response, int reqCode) { }
            public void SuccessResponseRaw(String response, int reqCode) { }
            // Any Volley error fails the test through an AssertionError.
            public void ErrorResponse(VolleyError error, int reqCode) { throw new AssertionError(error); }
        }, params, false, "");
        waitUntil("the created job", () -> answer[0] != null);
        // The new job's id is read from the response's data object.
        return answer[0].getJSONObject("data").getString("job_id");
    }

    private static String day(int fromToday) {
        // An ISO date relative to today: -1 is yesterday, 0 today, 1 tomorrow.
        return LocalDate.now().plusDays(fromToday).toString();
    }


    private static void grant(Activity a, String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // The request code comes from the screen's latest permission request, so the reply matches
        // what it asked for.
        int code = shadowOf(a).getLastRequestedPermission().requestCode;
        a.onRequestPermissionsResult(code, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** The time list's entries as the grid draws them. */
    private static TextView[] slots(Activity picker) {
        GridView grid = picker.findViewById(R.id.gridview_selecttime);
        TextView[] rows = new TextView[grid.getCount()];
        for (int i = 0; i < rows.length; i++) {
            // Each row is built through the adapter with no view to reuse, so the labels and
            // colours are the ones the adapter sets now.
            rows[i] = grid.getAdapter().getView(i, null, grid).findViewById(R.id.child_name_select_time);
        }
        return rows;
    }

    private static boolean disabled(TextView slot) {
        // A slot counts as disabled only when its text has this exact ARGB colour.
        return slot.getCurrentTextColor() == 0xFFD9D9D9;
    }

    private static void pickSlot(Activity picker, String name) {
        TextView[] rows = slots(picker);
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].getText().toString().equals(name)) {
                ((GridView) picker.findViewById(R.id.gridview_selecttime)).performItemClick(null, i, i);
                return;
            }
        }
        // No row with that label fails the test.
        throw new AssertionError("no slot " + name);
    }

    /** Taps the day on the calendar stand-in, turning the month as needed. */
    private static void clickDay(Activity picker, LocalDate day) {
        View calendar = picker.findViewById(R.id.calendar_view);
        // At most 24 month turns before giving up.
        for (int turn = 0; turn < 24; turn++) {
            View cell = find(calendar, v -> v instanceof DayView && v.hasOnClickListeners() && day.equals(localDate(((DayView) v).getDate())));
            if (cell != null) {
                cell.performClick();
                return;
            }
            LocalDate shown = localDate(((DayView) find(calendar, v -> v instanceof DayView && v.hasOnClickListeners())).getDate());
            // The first clickable day shown tells which way to turn: forward when it is before the
            // target day, back otherwise.
            String arrow = shown.isBefore(day) ? ">" : "<";
            find(calendar, v -> v instanceof Button && ((Button) v).getText().toString().equals(arrow)).performClick();
        }
        throw new AssertionError("no day " + day);
    }

    private static LocalDate localDate(Date d) {
        // Uses the default zone, the same one LocalDate.now() uses, so both sides compare as the
        // same local day.
        return d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static View find(View v, Predicate<View> which) {
        if (which.test(v)) return v;
        // The loop checks ViewGroup before every step, so a plain view has no children to search.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), which);
            if (found != null) return found;
        }
        return null;
    }
}
