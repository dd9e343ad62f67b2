/*
 * Drives the vendor's screens (dashboard, job tabs, notifications, income and ratings) against
 * Backend, logged in as the seeded vendor, and checks what they show. Tests first build data: job
 * creates a customer request and moves it through status calls, pay records a payment, and post
 * fetches the server's own figures for comparison. A screen is then opened through TestSupport,
 * the main looper is idled until its data arrives, and rows are found or built by row, rebind,
 * bound or tab. Taps are judged by the intent the screen starts and by the job_id it saved in the
 * "logindetails" preferences. Static Constant flags are set where a test needs a fresh app
 * process.
 */
package app.tellero.VendorDetails;

import static app.tellero.TestSupport.text;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import app.tellero.Activity.Chat.ChatMessages;
import app.tellero.Activity.JobProgress.AcceptedJob;
import app.tellero.Activity.JobProgress.AllJobs;
import app.tellero.Activity.JobProgress.JobRating;
import app.tellero.Activity.Others.AboutUs;
import app.tellero.Activity.Others.Notification;
import app.tellero.Activity.Payment.PaymentDetails;
import app.tellero.Activity.Payment.PaymentOptions;
import app.tellero.Activity.VendorDetails.DashboardActivity;
import app.tellero.Activity.VendorDetails.IncomeActivity;
import app.tellero.Activity.VendorDetails.RatingActivity;
import app.tellero.Activity.VendorProfile.VendorProfileMenu;
import app.tellero.Notification.MyFirebaseMessagingService;
import app.tellero.R;
import app.tellero.TestSupport;
import app.tellero.Utils.Constant;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DashboardTest {
    /**
     * Endpoint names are appended to this base by post.
     */
    private static final String API = "https://connect.servicepro.example/api/VendorApi/";
    /**
     * Filled by setUp from the login answer; post sends it as vendor_id with every request.
     */
    private String vendorId;

    @Before
    public void setUp() throws Exception {
        TestSupport.host();
        // logIn saves the access token, stage and id where the app reads them, marking the vendor
        // verified only for a "complete" status.
        vendorId = TestSupport.logIn(TestSupport.SEED_EMAIL, TestSupport.SEED_PASSWORD);
        Constant.JOBS_FLAG = ""; // a fresh app process: the jobs open on their requested tab
    }

    @Test
    public void dashboardShowsTheServersFiguresAndOpensItsSections() throws Exception {
        // An accepted job makes sure the dashboard list is not empty, so the wait on its count can
        // end.
        String accepted = job("Dashboard: fix the porch light", "doAcceptTheJob");
        DashboardActivity dashboard = TestSupport.open(DashboardActivity.class);
        ListView list = dashboard.findViewById(R.id.listview_dashboard_requestedjobs);
        // The list fills after the server answers, so the test polls its count on the main looper.
        TestSupport.waitUntil("the accepted jobs", () -> list.getAdapter().getCount() > 0);

        // The expected figures are read through the same request path, so the test holds whatever
        // the seeded data contains.
        JSONObject details = post("getQuickDetails").getJSONObject("data").getJSONObject("details");
        String total = post("getIncomeDetails", "start_date", "", "end_date", "").getJSONObject("data").getJSONObject("transaction_metrics").getString("total");
        // The income is shown with a dollar sign in front, e.g. a total of "120.50" shows as
        // "$120.50".
        assertEquals("$" + total, text(dashboard, R.id.income_dashboard));
        assertEquals(details.getString("rating"), text(dashboard, R.id.rating_dashboard));
        assertEquals(details.getString("points"), text(dashboard, R.id.points_dashboard));
        int done = 0;
        // Jobs done counts the completed group minus cancelled ones, e.g. 5 completed with 1
        // cancelled shows "4".
        for (JSONObject j : group("completed")) if (!j.getString("sub_status").equals("cancelled")) done++;
        assertEquals(String.valueOf(done), text(dashboard, R.id.jobs_done_dashboard));
        assertEquals(group("accepted").size(), list.getAdapter().getCount());

        // row builds a fresh view from the adapter, and clicking its llMain runs the same listener
        // a tap on the list would.
        row(list, "Dashboard: fix the porch light").findViewById(R.id.llMain).performClick();
        // nextScreen consumes each intent, so each following click is checked against the screen
        // it alone started.
        assertEquals(AcceptedJob.class.getName(), TestSupport.nextScreen(dashboard).getComponent().getClassName());
        // The tapped job's id must be saved before the next screen opens, since that screen reads
        // it from the preferences.
        assertEquals(accepted, prefs().getString("job_id", ""));

        dashboard.findViewById(R.id.jobs_dashboard_bottombar).performClick();
        assertEquals(AllJobs.class.getName(), TestSupport.nextScreen(dashboard).getComponent().getClassName());
        dashboard.findViewById(R.id.messages_dashboard_bottombar).performClick();
        assertEquals(ChatMessages.class.getName(), TestSupport.nextScreen(dashboard).getComponent().getClassName());
        dashboard.findViewById(R.id.profile_dashboard_bottombar).performClick();
        assertEquals(VendorProfileMenu.class.getName(), TestSupport.nextScreen(dashboard).getComponent().getClassName());
    }

    @Test
    public void aDashboardJobStillOpensFromTheDashboardAfterTheJobsTabsWereShownAndClosed() throws Exception {
        job("Dashboard: paint the fence", "doAcceptTheJob");
        DashboardActivity dashboard = TestSupport.open(DashboardActivity.class);
        ListView list = dashboard.findViewById(R.id.listview_dashboard_requestedjobs);
        TestSupport.waitUntil("the accepted jobs", () -> list.getAdapter().getCount() > 0);
        dashboard.findViewById(R.id.jobs_dashboard_bottombar).performClick();
        // The controller is kept so the jobs screen's lifecycle can be driven by hand.
        ActivityController<AllJobs> jobs = Robolectric.buildActivity(AllJobs.class, TestSupport.nextScreen(dashboard)).setup();
        jobs.get().findViewById(R.id.accepted_alljobs).performClick();
        // The tab's fragment is added asynchronously after the click, so its tag is polled.
        TestSupport.waitUntil("the accepted tab", () -> jobs.get().getSupportFragmentManager().findFragmentByTag("AcceptedJobsFragment") != null);
        jobs.pause().stop().destroy(); // the user goes back to the dashboard

        // The row comes from the dashboard's own adapter after the jobs screen was destroyed, so
        // the tap uses the dashboard's state.
        row(list, "Dashboard: paint the fence").findViewById(R.id.llMain).performClick();
        assertEquals(AcceptedJob.class.getName(), TestSupport.nextScreen(dashboard).getComponent().getClassName());
    }

    @Test
    public void manageBarOpensTheVendorsManagePage() throws Exception {
        // isManageLoad is static, so it is cleared to what a new process would start with.
        Constant.isManageLoad = false; // a fresh app process
        DashboardActivity dashboard = TestSupport.open(DashboardActivity.class);
        View manage = dashboard.findViewById(R.id.manage_dashboard_bottombar);
        // The manage bar appears only after the dashboard's data has loaded.
        TestSupport.waitUntil("the manage bar", () -> manage.getVisibility() == View.VISIBLE);
        manage.performClick();
        Activity page = TestSupport.open(TestSupport.nextScreen(dashboard));
        assertEquals(AboutUs.class, page.getClass());
        // The WebView's shadow reports the last URL handed to it.
        assertEquals("https://www.vendorportal.example/manage/17", shadowOf((WebView) page.findViewById(R.id.webview_privacy_policy)).getLastLoadedUrl());
    }

    @Test
    public void aDashboardOpenedAgainShowsTheCreditsAndThePointsLink() throws Exception {
        TestSupport.open(DashboardActivity.class);
        // The first dashboard sets isManageLoad when its profile has loaded; the second one is
        // opened only after that.
        TestSupport.waitUntil("the profile", () -> Constant.isManageLoad);
        DashboardActivity again = TestSupport.open(DashboardActivity.class);
        // The credit balance arrives asynchronously and must read exactly "25.00".
        TestSupport.waitUntil("the credit balance", () -> text(again, R.id.txtCredit).equals("25.00"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.llCredit).getVisibility());
        again.findViewById(R.id.frmPoints).performClick();
        // The points link hands its address in the "url" extra, ending with the logged-in vendor's
        // id.
        assertEquals("https://www.vendorportal.example/points/" + vendorId, TestSupport.nextScreen(again).getStringExtra("url"));
    }

    @Test
    public void comingBackToTheDashboardWhileItLoadsLeavesNoProgressDialogOpen() {
        // back on the dashboard before its first load has answered
        Robolectric.buildActivity(DashboardActivity.class).create().start().resume().pause().resume();
        // Passes once no dialog shown during the test is still showing, and fails after 20 seconds
        // if one stays up.
        TestSupport.waitUntil("every progress dialog closed", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return false;
            return true;
        });
    }

    @Test
    public void aCustomersRatingIsListedFirstOnTheRatingsScreen() throws Exception {
        // The job is taken through accept, en route, start and complete before it is rated.
        String id = job("Rated: clear the gutter", "doAcceptTheJob", "doEnrouteTheJob", "doStartTheJob", "doCompleteTheJob");
        Backend.rateJob(id, "3.5", "Clean gutters, came a bit late");
        RatingActivity ratings = TestSupport.open(RatingActivity.class);
        RecyclerView list = ratings.findViewById(R.id.ratinglv);
        TestSupport.waitUntil("the ratings", () -> list.getAdapter().getItemCount() > 0);
        // bound builds and binds position 0 directly, so the check does not depend on layout.
        View newest = bound(list, 0);
        assertEquals("Clean gutters, came a bit late", ((TextView) newest.findViewById(R.id.review)).getText().toString());
        // day(0) is today's date in dd-MMM-yyyy form.
        assertEquals(day(0), ((TextView) newest.findViewById(R.id.posted)).getText().toString());
    }

    @Test
    public void pushMessageMarksTheDashboardsNotificationsUnreadAndTheListShowsThem() throws Exception {
        DashboardActivity dashboard = TestSupport.open(DashboardActivity.class);
        View bell = dashboard.findViewById(R.id.imgNotification);
        // Before any push the flag is empty and the bell does not use the notification drawable.
        assertEquals("", Constant.readSharePrefrence(dashboard, "isNotification"));
        // Drawables loaded twice are different objects, so their shared constant states are
        // compared instead.
        assertNotEquals(dashboard.getResources().getDrawable(R.drawable.notification).getConstantState(), bell.getBackground().getConstantState());
        String description = "Push: replace the shower valve";
        String id = Backend.addJobRequest(TestSupport.SEED_EMAIL, "white", "Ann Kim", description, "Morning");

        // onMessageReceived is called on a service set up by Robolectric, as delivery of a push
        // would call it.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(
                new RemoteMessage.Notification("New job request", description, "new_job", Uri.parse(id))));
        // Idling the main looper runs the UI work the service posted.
        shadowOf(getMainLooper()).idle();
        assertEquals("yes", Constant.readSharePrefrence(dashboard, "isNotification"));
        assertEquals(dashboard.getResources().getDrawable(R.drawable.notification).getConstantState(), bell.getBackground().getConstantState());

        // Tapping the bell sets the flag to "no" before the notification list opens.
        dashboard.findViewById(R.id.notification_icon_layout_dashboard).performClick();
        assertEquals("no", Constant.readSharePrefrence(dashboard, "isNotification"));
        Activity notifications = TestSupport.open(TestSupport.nextScreen(dashboard));
        assertEquals(Notification.class, notifications.getClass());
        ListView list = notifications.findViewById(R.id.listview_notification);
        TestSupport.waitUntil("the notifications", () -> list.getAdapter().getCount() > 0);
        // The first adapter position is expected to hold the newest notification.
        View newest = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) newest.findViewById(R.id.job_body_child_notification)).getText().toString().contains(description));
        assertEquals("Job Created", ((TextView) newest.findViewById(R.id.job_title_child_notification)).getText().toString());
    }

    @Test
    public void eachJobLandsInItsGroupAndOpensTheScreenForItsStatus() throws Exception {
        // The nanoTime suffix makes each description unique, so row matches only this run's jobs.
        String tag = " " + System.nanoTime();
        String requested = job("Rules: requested" + tag);
        Backend.addJobRequest(TestSupport.SEED_EMAIL, "blue", "Chloe Martin", "Rules: unverified blue" + tag, "2 - 3 PM");
        String accepted = job("Rules: accepted" + tag, "doAcceptTheJob");
        String notPaid = job("Rules: not paid" + tag, "doAcceptTheJob", "doEnrouteTheJob", "doStartTheJob", "doCompleteTheJob");
        String partlyPaid = job("Rules: partly paid" + tag, "doAcceptTheJob", "doEnrouteTheJob", "doStartTheJob", "doCompleteTheJob");
        // Of a total of 100, paying 40 leaves the job partly paid, while paying 100 in the next
        // job pays it in full.
        pay(partlyPaid, "40");
        String paid = job("Rules: paid" + tag, "doAcceptTheJob", "doEnrouteTheJob", "doStartTheJob", "doCompleteTheJob");
        pay(paid, "100");

        DashboardActivity dashboard = TestSupport.open(DashboardActivity.class);
        dashboard.findViewById(R.id.jobs_dashboard_bottombar).performClick();
        AllJobs all = (AllJobs) TestSupport.open(TestSupport.nextScreen(dashboard));

        // The requested tab is shown first, so it is opened without a click and its accept button
        // is tapped.
        open(all, "RequestedJobsFragment", "Rules: requested" + tag, R.id.textaccpt_btn_child_alljobs, AcceptedJob.class, requested);
        ListView requests = all.getSupportFragmentManager().findFragmentByTag("RequestedJobsFragment").getView().findViewById(R.id.listview_fragment_requestedjobs);
        // The request made through job with "white" shows the verified label; the "blue" one does
        // not.
        assertEquals(View.VISIBLE, row(requests, "Rules: requested" + tag).findViewById(R.id.verified_text_all_jobs).getVisibility());
        assertEquals(View.GONE, row(requests, "Rules: unverified blue" + tag).findViewById(R.id.verified_text_all_jobs).getVisibility());
        all.findViewById(R.id.accepted_alljobs).performClick();
        open(all, "AcceptedJobsFragment", "Rules: accepted" + tag, R.id.llMain, AcceptedJob.class, accepted);
        all.findViewById(R.id.done_alljobs).performClick();
        // Each done job's label and next screen follow its payment: not paid opens PaymentDetails,
        // partly paid PaymentOptions, paid JobRating.
        assertEquals("Not Paid", open(all, "DoneJobsFragment", "Rules: not paid" + tag, R.id.llMain, PaymentDetails.class, notPaid));
        assertEquals("partial paid", open(all, "DoneJobsFragment", "Rules: partly paid" + tag, R.id.llMain, PaymentOptions.class, partlyPaid));
        assertEquals("Completed", open(all, "DoneJobsFragment", "Rules: paid" + tag, R.id.llMain, JobRating.class, paid));
    }

    @Test
    public void aRecycledJobRowShowsTheVerificationAndButtonOfItsOwnJob() throws Exception {
        String tag = " " + System.nanoTime();
        job("Recycled: verified" + tag);
        Backend.addJobRequest(TestSupport.SEED_EMAIL, "white", "Chloe Martin", "Recycled: unverified" + tag, "Morning");
        Backend.addJobRequest(TestSupport.SEED_EMAIL, "blue", "Chloe Martin", "Recycled: unverified blue" + tag, "2 - 3 PM");
        AllJobs all = allJobs();
        ListView requests = tab(all, "RequestedJobsFragment");
        // The blue request is bound into a row that showed a verified job, so leftover verified
        // views must be hidden.
        View row = rebind(requests, "Recycled: unverified blue" + tag, row(requests, "Recycled: verified" + tag));
        assertEquals(View.GONE, row.findViewById(R.id.verified_icon_all_jobs).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.verified_text_all_jobs).getVisibility());
        // Bound into the row of another unverified request, the blue one must still show its
        // accept button.
        row = rebind(requests, "Recycled: unverified blue" + tag, row(requests, "Recycled: unverified" + tag));
        assertEquals(View.VISIBLE, row.findViewById(R.id.textaccpt_btn_child_alljobs).getVisibility());

        all.findViewById(R.id.done_alljobs).performClick(); // a verified customer's paid job after a cancelled one
        ListView done = tab(all, "DoneJobsFragment");
        // Both descriptions are seeded jobs: the paid job is bound into the cancelled job's row
        // and must show its own verified marks.
        row = rebind(done, "Replace the kitchen tap washer", row(done, "Install a shower head"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.verified_icon_all_jobs).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.verified_text_all_jobs).getVisibility());
    }

    @Test
    @Config(shadows = TestSupport.RealFilter.class)
    public void aJobTappedWhileItsTabIsSearchedOpensThatJob() throws Exception {
        String tag = " " + System.nanoTime();
        String[] ids = {job("Searched: requested" + tag), job("Searched: accepted" + tag, "doAcceptTheJob"),
                job("Searched: done" + tag, "doAcceptTheJob", "doEnrouteTheJob", "doStartTheJob", "doCompleteTheJob")};
        String[] tabs = {"RequestedJobsFragment", "AcceptedJobsFragment", "DoneJobsFragment"};
        // The requested tab is open first, so index 0 needs no bar click and its entry is never
        // used.
        int[] bars = {0, R.id.accepted_alljobs, R.id.done_alljobs};
        int[] taps = {R.id.textaccpt_btn_child_alljobs, R.id.llMain, R.id.llMain};
        String[] names = {"requested", "accepted", "done"};
        AllJobs all = allJobs();
        for (int i = 0; i < 3; i++) {
            if (i > 0) all.findViewById(bars[i]).performClick();
            ListView list = tab(all, tabs[i]);
            // The row is built before the search, as the user sees it.
            View row = row(list, "Searched: " + names[i] + tag);
            // the user searches for something no job has and taps the row before the results arrive
            ((EditText) all.getSupportFragmentManager().findFragmentByTag(tabs[i]).getView().findViewById(R.id.edtSearch)).setText("nothing" + tag);
            // searched waits only for the worker threads named Filter; the results stay queued for
            // the main thread, so the list is unchanged when the row is tapped.
            TestSupport.searched();
            row.findViewById(taps[i]).performClick();
            TestSupport.nextScreen(all);
            // The tap must hand over the tapped job's id, not whatever the filtered list holds at
            // that position.
            assertEquals(ids[i], prefs().getString("job_id", ""));
            // Idling the main looper then applies the search's empty results.
            TestSupport.waitUntil("the search's results", () -> list.getAdapter().getCount() == 0);
        }
    }

    @Test
    public void theJobTabsShowOneListAfterAnAnswerThatComesWhileAway() {
        var screen = Robolectric.buildActivity(AllJobs.class);
        synchronized (Backend.class) { // the server answers only after the screen was left
            // Setup, pause and stop all run while the lock is held, so the answer is handled only
            // with the screen stopped.
            screen.setup().pause().stop();
        }
        ViewGroup container = screen.get().findViewById(R.id.container_alljobs);
        // The latest dialog is the loading dialog opened during setup.
        var loading = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil("the job list", () -> !loading.isShowing());
        shadowOf(getMainLooper()).idle();
        // One child means one tab's list, not a second one stacked on top of it.
        assertEquals(1, container.getChildCount());
        // Coming back reloads the tabs, and the reload must replace the list rather than add
        // another.
        screen.restart().start().resume();
        var again = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil("the job list again", () -> !again.isShowing());
        shadowOf(getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void incomeForAChosenRangeListsThePaymentsInIt() throws Exception {
        IncomeActivity income = TestSupport.open(IncomeActivity.class);
        TextView total = income.findViewById(R.id.tv_totalincome);
        // The total reads "CAD ..." once the income has loaded.
        TestSupport.waitUntil("the income", () -> total.getText().toString().startsWith("CAD"));
        String all = post("getQuickDetails").getJSONObject("data").getJSONObject("details").getString("income");
        // The quick figures write the income with "$"; the screen shows "CAD " instead, e.g.
        // "$500.00" becomes "CAD 500.00".
        assertEquals(all.replace("$", "CAD "), total.getText().toString());

        // the seeded payments of 3 and 7 days ago: 99.44, then 58.20 and 100.00
        pickRange(income, R.id.im_searchicon, LocalDate.now().minusDays(8), LocalDate.now().minusDays(2));
        RecyclerView list = income.findViewById(R.id.listview);
        // 99.44 + 58.20 + 100.00 = 257.64.
        TestSupport.waitUntil("the range's income", () -> total.getText().toString().equals("CAD 257.64"));
        assertEquals(3, list.getAdapter().getItemCount());
        View newest = bound(list, 0);
        assertEquals("Ann Kim", ((TextView) newest.findViewById(R.id.tv_nam)).getText().toString());
        assertEquals("99.44", ((TextView) newest.findViewById(R.id.tv_amount)).getText().toString());
        // The newest payment, from 3 days ago, is listed first.
        assertEquals(day(3), ((TextView) newest.findViewById(R.id.tv_dat)).getText().toString());
    }

    @Test
    public void aRangeWhoseReloadFailsLeavesNoStaleRowsAndStartsNoRequestThreads() throws Exception {
        IncomeActivity income = TestSupport.open(IncomeActivity.class);
        RecyclerView list = income.findViewById(R.id.listview);
        // Rows must be laid out before the reload, so that stale rows could remain afterwards.
        TestSupport.waitUntil("the income rows", () -> list.getChildCount() > 0);
        // The dispatcher count before the reload is the baseline that the failed request must not
        // raise.
        long threads = volleyThreads();
        // The working factory is kept so it can be restored for later tests.
        SSLSocketFactory network = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext down = SSLContext.getInstance("TLS");
        down.init(null, new TrustManager[0], null); // trusts no server, so every connection fails as with the network down
        HttpsURLConnection.setDefaultSSLSocketFactory(down.getSocketFactory());
        try {
            pickRange(income, R.id.im_searchicon, LocalDate.now().minusDays(8), LocalDate.now().minusDays(2));
            // The toast appears after the failed request and its retry have both ended.
            TestSupport.waitUntil("the failed reload and its retry", () -> "Something went wrong,Try Again".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally so a timeout does not leave every later connection failing.
            HttpsURLConnection.setDefaultSSLSocketFactory(network);
        }
        assertEquals(threads, volleyThreads());
        // Scrolling forces a layout pass, after which no rows from before the failure may remain.
        list.scrollBy(0, 1000);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void ratingsForAChosenRangeListTheCustomersRatingsInIt() throws Exception {
        RatingActivity ratings = TestSupport.open(RatingActivity.class);
        RecyclerView list = ratings.findViewById(R.id.ratinglv);
        // The full list holds at least three ratings, more than the two in the chosen range.
        TestSupport.waitUntil("the ratings", () -> list.getAdapter().getItemCount() >= 3);

        pickRange(ratings, R.id.searchrate, LocalDate.now().minusDays(8), LocalDate.now().minusDays(2));
        TestSupport.waitUntil("the range's ratings", () -> list.getAdapter().getItemCount() == 2);
        View newest = bound(list, 0);
        assertEquals("Quick and tidy work", ((TextView) newest.findViewById(R.id.review)).getText().toString());
        assertEquals(day(3), ((TextView) newest.findViewById(R.id.posted)).getText().toString());
        // The older rating in the range comes second.
        assertEquals("Excellent, right on time", ((TextView) bound(list, 1).findViewById(R.id.review)).getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject post(String endpoint, String... more) {
        // vendor_id and its value take the first two slots, and the caller's pairs follow.
        String[] kv = new String[more.length + 2];
        kv[0] = "vendor_id";
        kv[1] = vendorId;
        System.arraycopy(more, 0, kv, 2, more.length);
        return TestSupport.post(API + endpoint, kv);
    }

    /** A customer's request for the vendor, moved on through the app's calls. */
    private String job(String description, String... steps) throws Exception {
        // Every request is made by the seeded customer with job type "white" and a fixed time
        // slot.
        String id = Backend.addJobRequest(TestSupport.SEED_EMAIL, "white", "Ann Kim", description, "10 - 11 AM");
        for (String step : steps) {
            // The step name is the failure message, so a failing call shows which step broke;
            // 3600000 ms is one hour, matching "01 : 00 : 00".
            assertEquals(step, "success", post(step, "job_id", id, "job_type", "white",
                    "completion_time_miliseconds", "3600000", "completion_time_formatted", "01 : 00 : 00").getString("status"));
        }
        return id;
    }

    private void pay(String id, String amount) throws Exception {
        // The total is always 100, so amount decides how much of it is paid.
        assertEquals("success", post("doPaymentForTheJob", "job_id", id, "payment_method", "cash", "total_amount", "100", "amount_tobe_paid", amount).getString("status"));
    }

    /**
     * Collects the jobs of every group whose status matches, joined in the server's order.
     */
    private List<JSONObject> group(String status) throws Exception {
        JSONArray groups = post("getJobLists").getJSONArray("data");
        List<JSONObject> jobs = new ArrayList<>();
        for (int i = 0; i < groups.length(); i++) {
            if (!groups.getJSONObject(i).getString("status").equals(status)) continue;
            JSONArray l = groups.getJSONObject(i).getJSONArray("list");
            for (int j = 0; j < l.length(); j++) jobs.add(l.getJSONObject(j));
        }
        return jobs;
    }

    /** Taps the job's row in the tab's list; checks the screen it opens and the job it hands over. Returns the row's status label. */
    private String open(AllJobs all, String tab, String description, int tap, Class<?> screen, String id) {
        // A fragment found by tag may not have created its view yet, so both are polled.
        TestSupport.waitUntil(tab, () -> {
            Fragment f = all.getSupportFragmentManager().findFragmentByTag(tab);
            return f != null && f.getView() != null;
        });
        // All three tabs use the same list id.
        ListView list = all.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.listview_fragment_requestedjobs);
        View row = row(list, description);
        row.findViewById(tap).performClick();
        Intent next = TestSupport.nextScreen(all);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(id, prefs().getString("job_id", ""));
        // The label is read from the row view that was tapped.
        return ((TextView) row.findViewById(R.id.completed_text_all_jobs)).getText().toString();
    }

    private static View row(ListView list, String description) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each position gets a new view, with no view to reuse; the first row with an exactly
            // equal description wins.
            View row = list.getAdapter().getView(i, null, list);
            if (description.equals(((TextView) row.findViewById(R.id.job_details_child_all_jobs)).getText().toString())) return row;
        }
        throw new AssertionError("no row for " + description);
    }

    /** The job's row bound into a row view that showed another job, as the list does when it scrolls. */
    private static View rebind(ListView list, String description, View recycled) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh view finds the position; the adapter then binds that position into the
            // recycled view.
            if (description.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.job_details_child_all_jobs)).getText().toString())) {
                return list.getAdapter().getView(i, recycled, list);
            }
        }
        throw new AssertionError("no row for " + description);
    }

    private AllJobs allJobs() throws Exception {
        DashboardActivity dashboard = TestSupport.open(DashboardActivity.class);
        dashboard.findViewById(R.id.jobs_dashboard_bottombar).performClick();
        return (AllJobs) TestSupport.open(TestSupport.nextScreen(dashboard));
    }

    private static ListView tab(AllJobs all, String tab) {
        TestSupport.waitUntil(tab, () -> {
            Fragment f = all.getSupportFragmentManager().findFragmentByTag(tab);
            return f != null && f.getView() != null;
        });
        return all.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.listview_fragment_requestedjobs);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View bound(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creating and binding a holder by hand works for any position, laid out or not; raw types
        // are needed because the holder type is unknown.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Opens the screen's date-range picker, sets both dates and confirms. */
    private static void pickRange(Activity screen, int search, LocalDate from, LocalDate to) {
        screen.findViewById(search).performClick();
        // Idling lets the picker dialog fragment show before it is looked up by its tag.
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) screen.getFragmentManager().findFragmentByTag("Datepickerdialog")).getDialog();
        List<DatePicker> pickers = new ArrayList<>();
        // The tree is walked depth-first in child order, so the first picker is the start date and
        // the second the end date.
        collect(dialog.getWindow().getDecorView(), pickers);
        // DatePicker months run from 0, so the 1-based month is reduced by one, e.g. March (3)
        // becomes 2.
        pickers.get(0).updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        pickers.get(1).updateDate(to.getYear(), to.getMonthValue() - 1, to.getDayOfMonth());
        // The positive button applies the range, which starts the screen's reload.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void collect(View v, List<DatePicker> into) {
        if (v instanceof DatePicker) into.add((DatePicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
    }

    private static long volleyThreads() {
        // Counts the live threads that are Volley network dispatchers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    private static String day(int daysAgo) {
        // Uses the default time zone and locale, e.g. day(3) gives the date three days ago as
        // dd-MMM-yyyy.
        return new SimpleDateFormat("dd-MMM-yyyy").format(Date.from(LocalDate.now().minusDays(daysAgo).atStartOfDay(ZoneId.systemDefault()).toInstant()));
    }


    private static android.content.SharedPreferences prefs() {
        // The same preferences file where logIn saves the session and the app saves the tapped
        // job's id.
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
    }
}
