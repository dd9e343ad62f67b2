/*
 * Shows a vendor's dashboard: summary figures, the list of accepted jobs, and buttons that open
 * other screens. Each onResume starts a chain of POST requests that all report back to
 * SuccessResponse or ErrorResponse on this activity, told apart by request code: quick details
 * first, then the job lists, then the vendor profile when needed. A progress dialog is shown
 * before each request and dismissed at the start of each callback, and a Volley error ends the
 * chain at its current step. Profile flags are kept in static fields on Constant so later resumes
 * can reapply them without a new request. A broadcast receiver and a stored preference together
 * track whether unread notifications exist.
 */
package app.tellero.Activity.VendorDetails;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.tellero.Activity.Chat.ChatMessages;
import app.tellero.Activity.CreateJob.CreateJobCustomer;
import app.tellero.Activity.JobProgress.AcceptedJob;
import app.tellero.Activity.JobProgress.AllJobs;
import app.tellero.Activity.Others.AboutUs;
import app.tellero.Activity.Others.Notification;
import app.tellero.Activity.Others.PrivacyPolicy;
import app.tellero.Activity.VendorProfile.VendorProfileMenu;
import app.tellero.Adapter.AcceptedJobsAdapter;
import app.tellero.Fragment.AcceptedJobsFragment;
import app.tellero.Model.JobsModel;
import app.tellero.NetworkOperation.IJSONParseListener;
import app.tellero.NetworkOperation.JSONRequestResponse;
import app.tellero.NetworkOperation.MyVolley;
import app.tellero.R;
import app.tellero.Utils.Constant;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as both the network listener for its own requests and the click listener for the
 * accepted-jobs adapter, so responses and row taps all arrive as callbacks on this instance.
 */
public class DashboardActivity extends AppCompatActivity implements IJSONParseListener,AcceptedJobsAdapter.ClickListener {
    TextView income_dashboard, rating_dashboard, points_dashboard, jobs_done_dashboard, create_job_dashboard;
    ListView listview_dashboard_requestedjobs;
    LinearLayout jobs_dashboard_bottombar, messages_dashboard_bottombar, profile_dashboard_bottombar;
    /**
     * Preference file holding the logged-in vendor's id and access token sent with every request,
     * plus the job_id written when a job row is tapped.
     */
    SharedPreferences logindetails;
    AcceptedJobsAdapter acceptedJobsAdapter;
    FrameLayout notification_icon_layout_dashboard;
    TextView no_job_found_dashboard;
    /**
     * Request codes passed with each call and handed back in the callbacks; SuccessResponse
     * branches on them, so these and PROFILE must stay distinct values.
     */
    int GET_QUICK_DETAILS = 501, GET_REQUESTED_JOBS = 545;
    ProgressDialog pDialog;
    /**
     * Backs the list view through the adapter built in initView; it is cleared and refilled in
     * place on each job list response rather than replaced.
     */
    ArrayList<JobsModel> acceptedList;
    FrameLayout frameincome, framrating, frmJobDone;
    LinearLayout manage_dashboard_bottombar;
    ImageView imgNotification;
    FrameLayout frmPoints;
    /**
     * Link opened by the points tile; empty until a profile response sets it.
     */
    String pointsUrl = "";
    TextView txtCredit, txtAddCredit;
    /**
     * Stays null until a profile response on this instance sets it, which is also how the job list
     * branch tells that this screen has not loaded the profile yet.
     */
    String creditUrl;
    LinearLayout llCredit;
    int PROFILE = 909;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the Calligraphy library so its font settings apply to the
        // views of this screen.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        initView();
        // The rating text and its surrounding frame both open RatingActivity, as the income text
        // and its frame both open IncomeActivity, so either tap target works.
        rating_dashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DashboardActivity.this, RatingActivity.class));
            }
        });
        framrating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DashboardActivity.this, RatingActivity.class));
            }
        });

        income_dashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DashboardActivity.this, IncomeActivity.class));
            }
        });

        create_job_dashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DashboardActivity.this, CreateJobCustomer.class));
            }
        });

        // JOBS_FLAG is a shared static value set just before AllJobs starts; this entry and the
        // jobs-done tile further down open the same screen and differ only in the flag, requested
        // here and Completed there.
        jobs_dashboard_bottombar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.JOBS_FLAG = "requested";
                startActivity(new Intent(DashboardActivity.this, AllJobs.class));
            }
        });

        messages_dashboard_bottombar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DashboardActivity.this, ChatMessages.class));
            }
        });

        frameincome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DashboardActivity.this, IncomeActivity.class));
            }
        });

        profile_dashboard_bottombar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DashboardActivity.this, VendorProfileMenu.class));
            }
        });

        manage_dashboard_bottombar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // manageUrl is filled from the profile response, and this bar is only made visible
                // once that response reports management as enabled.
                startActivity(new Intent(DashboardActivity.this, AboutUs.class).putExtra("url", Constant.manageUrl));
            }
        });

        notification_icon_layout_dashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the notification screen counts as reading them: the stored flag goes to
                // no and the icon switches to its inactive drawable, the reverse of what the
                // broadcast receiver does.
                Constant.writeSharePreference(DashboardActivity.this,"isNotification","no");
                imgNotification.setBackground(getResources().getDrawable(R.drawable.notification_notactive));
                startActivity(new Intent(DashboardActivity.this, Notification.class));
            }
        });
        frmJobDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.JOBS_FLAG = "Completed";
                startActivity(new Intent(DashboardActivity.this, AllJobs.class));
            }
        });
        // Registered once per creation and released in onDestroy. Each broadcast on this action
        // marks notifications unread.
        registerReceiver(broadcastReceiver, new IntentFilter("app.tellero.Notification"));
        frmPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever the last profile response gave, or the empty string if none has
                // arrived yet.
                startActivity(new Intent(DashboardActivity.this, PrivacyPolicy.class).putExtra("url", pointsUrl));
            }
        });

        txtAddCredit.setOnClickListener(v -> startActivity(new Intent(DashboardActivity.this, PrivacyPolicy.class).putExtra("url", creditUrl)));
    }

    /**
     * Sets the stored isNotification flag to yes and swaps in the active icon; onResume reads the
     * same flag back, so the icon state holds after leaving and returning to the screen.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Constant.writeSharePreference(DashboardActivity.this,"isNotification","yes");
            imgNotification.setBackground(context.getResources().getDrawable(R.drawable.notification));
        }
    };

    /**
     * Must run before any listener is attached in onCreate, since every view field is null until
     * it is looked up here.
     */
    void initView() {
        acceptedList = new ArrayList<>();
        logindetails = getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        income_dashboard = (TextView) findViewById(R.id.income_dashboard);
        rating_dashboard = (TextView) findViewById(R.id.rating_dashboard);
        points_dashboard = (TextView) findViewById(R.id.points_dashboard);
        jobs_done_dashboard = (TextView) findViewById(R.id.jobs_done_dashboard);
        create_job_dashboard = (TextView) findViewById(R.id.create_job_dashboard);
        notification_icon_layout_dashboard = (FrameLayout) findViewById(R.id.notification_icon_layout_dashboard);
        imgNotification = (ImageView) findViewById(R.id.imgNotification);
        no_job_found_dashboard = (TextView) findViewById(R.id.no_job_found_dashboard);
        listview_dashboard_requestedjobs = (ListView) findViewById(R.id.listview_dashboard_requestedjobs);
        jobs_dashboard_bottombar = (LinearLayout) findViewById(R.id.jobs_dashboard_bottombar);
        messages_dashboard_bottombar = (LinearLayout) findViewById(R.id.messages_dashboard_bottombar);
        profile_dashboard_bottombar = (LinearLayout) findViewById(R.id.profile_dashboard_bottombar);
        frameincome = (FrameLayout) findViewById(R.id.frameincome);
        frmJobDone = (FrameLayout) findViewById(R.id.frmJobDone);
        framrating = (FrameLayout) findViewById(R.id.framrating);
        manage_dashboard_bottombar = (LinearLayout) findViewById(R.id.manage_dashboard_bottombar);
        frmPoints = (FrameLayout) findViewById(R.id.frmPoints);
        llCredit = (LinearLayout) findViewById(R.id.llCredit);
        txtCredit = (TextView) findViewById(R.id.txtCredit);
        txtAddCredit = (TextView) findViewById(R.id.txtAddCredit);
        // The adapter reports row taps to onItemClick on this activity.
        acceptedJobsAdapter = new AcceptedJobsAdapter(this, R.layout.child_all_jobs, acceptedList);
        acceptedJobsAdapter.setOnItemClickListener(this);
        listview_dashboard_requestedjobs.setAdapter(acceptedJobsAdapter);
    }


    /**
     * First step of the load chain started in onResume: quick details, then requested jobs, then
     * the profile if it is not cached yet or this screen has not loaded it.
     */
    void getQuickDetails() {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle bundle = new Bundle();
        // Falls back to an empty string when the preference has no id or access_token.
        bundle.putString("vendor_id", logindetails.getString("id", ""));
        MyVolley.init(this);
        ShowProgressDilog(DashboardActivity.this);
        // The reply returns to SuccessResponse with GET_QUICK_DETAILS, and only that branch moves
        // the chain on to getRequestedJobs.
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.vendorapp.example/app/VendorApi/getQuickDetails", GET_QUICK_DETAILS, this, bundle, false, logindetails.getString("access_token", ""));
    }

    void getRequestedJobs() {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle bundle = new Bundle();
        bundle.putString("vendor_id", logindetails.getString("id", ""));
        ShowProgressDilog(DashboardActivity.this);
        MyVolley.init(this);
        // Answered with GET_REQUESTED_JOBS, whose branch may in turn call getProfileInfo.
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.vendorapp.example/app/VendorApi/getJobLists", GET_REQUESTED_JOBS, this, bundle, false, logindetails.getString("access_token", ""));
    }


    /**
     * Each call closes the dialog still showing, as when the screen resumes while a load chain is
     * in flight, then builds a new one in pDialog.
     */
    void ShowProgressDilog(Context context) {
        DismissProgress();
        pDialog = new ProgressDialog(context);
        // show() comes first because ProgressDialog builds its own layout when first shown;
        // setting the content view afterwards replaces it with the custom layout.
        pDialog.show();
        // The user cannot dismiss it, so it stays until a callback calls DismissProgress or the
        // next request replaces it.
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }


    /**
     * Does nothing when no dialog has been created yet or it is already closed, so every callback
     * can call it unconditionally.
     */
    void DismissProgress() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void ErrorResponse(VolleyError volleyError, int RequestCode) {
        DismissProgress();
        // Timeout and no-connection get the same message as a generic NetworkError; any other
        // VolleyError subtype, such as a parse error, closes the dialog with no alert.
        if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
            Constant.showErrorAlert(this, "No Internet Connection");
        } else if (volleyError instanceof AuthFailureError) {
            Constant.showErrorAlert(this, "Authorization failure");
        } else if (volleyError instanceof ServerError) {
            Constant.showErrorAlert(this, "Please retry after some time");
        } else if (volleyError instanceof NetworkError) {
            Constant.showErrorAlert(this, "No Internet Connection");
        }
    }

    @Override
    public void SuccessResponse(JSONObject response, int RequestCode) {
        // Dismissed first so each step's dialog closes before the next request opens its own.
        DismissProgress();
        if (RequestCode == GET_QUICK_DETAILS) {
            System.out.println("Quick Details Response ---- " + response.toString());
            try {
                // Only a status of success, in any letter case, fills the tiles and continues; any
                // other status shows the server's message and the chain stops, so jobs are not
                // loaded.
                if (response.getString("status").equalsIgnoreCase("success")) {
                    JSONObject data = response.getJSONObject("data").getJSONObject("details");
                    String income = data.getString("income");
                    // Strips all whitespace, so an income of "$ 1 250" is shown as "$1250".
                    income = income.replaceAll("\\s+", "");
                    income_dashboard.setText(income);
                    rating_dashboard.setText(data.getString("rating"));
                    points_dashboard.setText(data.getString("points"));
                    jobs_done_dashboard.setText(data.getString("jobs_done"));
                    getRequestedJobs();
                } else {
                    Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // A missing or wrongly typed field lands here, and the job list is still
                // requested; tiles set before the failing field keep their new text.
                getRequestedJobs();
                e.printStackTrace();
            }
        } else if (RequestCode == GET_REQUESTED_JOBS) {
            // The profile is fetched until isManageLoad is set, and once for each new dashboard,
            // whose credit views and links only the PROFILE response fills.
            if (!Constant.isManageLoad || creditUrl == null)
                getProfileInfo();

            // Cleared before parsing, so a failed or non-success response leaves an empty list
            // rather than the previous jobs.
            acceptedList.clear();
            System.out.println("all jobs list ----------- " + response.toString());
            try {
                if (response.getString("status").equalsIgnoreCase("success")) {
                    JSONArray data = response.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject dataObj = data.getJSONObject(i);
                        // Of the status groups in data, only those named accepted contribute rows;
                        // for example, groups pending with 3 jobs and accepted with 2 yield a list
                        // of 2.
                        if (dataObj.getString("status").equalsIgnoreCase("accepted")) {
                            JSONArray listData = dataObj.getJSONArray("list");
                            for (int j = 0; j < listData.length(); j++) {
                                JSONObject details = listData.getJSONObject(j);
                                JobsModel jobsModel = new JobsModel();
                                // Each field is read with getString, so one job missing any of
                                // these keys throws, keeps the jobs added so far and skips the
                                // visibility update below.
                                jobsModel.setJobId(details.getString("job_id"));
                                jobsModel.setFirstName(details.getString("first_name"));
                                jobsModel.setLastName(details.getString("last_name"));
                                jobsModel.setCustomer_image(details.getString("customer_image"));
                                jobsModel.setJobTiming(details.getString("job_timing"));
                                jobsModel.setTimingConstraint(details.getString("timing_constraint"));
                                jobsModel.setJobDescription(details.getString("job_description"));
                                jobsModel.setSubStatus(details.getString("sub_status"));
                                jobsModel.setCustomerVerified(details.getString("customer_verified"));
                                jobsModel.setJobType(details.getString("job_type"));
                                jobsModel.setAvailable(details.getString("available"));
                                jobsModel.setReferred_text(details.getString("referred_text"));
                                jobsModel.setReferred_color(details.getString("referred_color"));
                                jobsModel.setSub_status_color(details.getString("sub_status_color"));
                                jobsModel.setSub_status_text(details.getString("sub_status_text"));
                                acceptedList.add(jobsModel);
                            }
                        }
                    }
                    // No accepted group, or accepted groups with empty lists, show the no-jobs
                    // text in place of the list.
                    if (acceptedList.size() == 0) {
                        no_job_found_dashboard.setVisibility(View.VISIBLE);
                        listview_dashboard_requestedjobs.setVisibility(View.GONE);
                    } else {
                        no_job_found_dashboard.setVisibility(View.GONE);
                        listview_dashboard_requestedjobs.setVisibility(View.VISIBLE);
                        acceptedJobsAdapter.notifyDataSetChanged();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The list was cleared above, so the adapter is told even when a non-success status
            // or a malformed job stops the parse.
            acceptedJobsAdapter.notifyDataSetChanged();
        } else if (RequestCode == PROFILE) {
            System.out.println("Response for Vendor profile ---- " + response.optString("status"));
            try {
                // Every value comes from the personal_info object; a missing key throws and leaves
                // that field and all later ones unchanged.
                JSONObject personal_info = response.getJSONObject("personal_info");
                pointsUrl = personal_info.getString("points_url");
                creditUrl = personal_info.getString("credits_url");
                // Any nonzero number enables the feature, while show_credits below must equal
                // exactly 1.
                Constant.isManageAvailable = personal_info.getInt("enterprise_management_enabled") != 0;
                Constant.isWhiteJobAvailable = personal_info.getInt("enable_white_jobs") != 0;
                // Set only after both URLs and both flags are parsed, so a profile reply that
                // fails before this point leaves the flag false and the next resume requests the
                // profile again.
                Constant.isManageLoad = true;
                if (Constant.isManageAvailable) {
                    // Read only when management is enabled; otherwise manageUrl keeps any earlier
                    // value.
                    Constant.manageUrl = personal_info.getString("enterprise_management_url");
                    manage_dashboard_bottombar.setVisibility(View.VISIBLE);
                } else
                    manage_dashboard_bottombar.setVisibility(View.GONE);
                if (Constant.isWhiteJobAvailable)
                    create_job_dashboard.setVisibility(View.VISIBLE);
                else
                    create_job_dashboard.setVisibility(View.GONE);

                if (personal_info.getInt("show_credits")==1) {
                    llCredit.setVisibility(View.VISIBLE);
                    txtCredit.setText(personal_info.getString("credits_balance"));

                } else
                    llCredit.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Last step of the chain; its reply returns to SuccessResponse with PROFILE and ends there
     * without requesting anything further.
     */
    private void getProfileInfo() {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle bundle = new Bundle();
        bundle.putString("vendor_id", logindetails.getString("id", ""));
        MyVolley.init(this);
        // This dialog opens while the job list reply is still being parsed, since the request is
        // sent before that parse starts.
        ShowProgressDilog(DashboardActivity.this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.vendorapp.example/app/VendorApi/getVendorProfile", PROFILE, this, bundle, false, logindetails.getString("access_token", ""));

    }

    @Override
    public void SuccessResponseArray(JSONArray response, int RequestCode) {
        DismissProgress();
        Constant.showErrorAlert(this, "Please retry after some time");
    }

    @Override
    public void SuccessResponseRaw(String response, int RequestCode) {
        // A raw string reply is handled the same way as an array reply.
        DismissProgress();
        Constant.showErrorAlert(this, "Please retry after some time");
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, including the first one after onCreate, so the
        // figures and job list are fetched again each time.
        getQuickDetails();
        super.onResume();
        // Reapplies the cached profile flags straight away, because the profile request is skipped
        // once isManageLoad is set and this screen has loaded it.
        if (Constant.isManageLoad) {
            if (Constant.isManageAvailable)
                manage_dashboard_bottombar.setVisibility(View.VISIBLE);
            else
                manage_dashboard_bottombar.setVisibility(View.GONE);
            if (Constant.isWhiteJobAvailable)
                create_job_dashboard.setVisibility(View.VISIBLE);
            else
                create_job_dashboard.setVisibility(View.GONE);
        }
        // Compared case-insensitively with yes; any other stored value shows the inactive icon.
        if (Constant.readSharePrefrence(this,"isNotification").equalsIgnoreCase("yes")) {
            imgNotification.setBackground(getResources().getDrawable(R.drawable.notification));
        } else {
            imgNotification.setBackground(getResources().getDrawable(R.drawable.notification_notactive));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(JobsModel jobsModel) {
        // The tapped job's id goes into the login preferences rather than the intent, while the
        // job type travels both as an extra and in the static JOB_TYPE.
        SharedPreferences.Editor editor = logindetails.edit();
        editor.putString("job_id", jobsModel.getJobId());
        editor.apply();
        Constant.CREATEJOBFLAG = false;
        Intent intent = new Intent(this, AcceptedJob.class);
        intent.putExtra("job_type", jobsModel.getJobType());
        // Any type other than blue, in any letter case, is treated as white.
        if (jobsModel.getJobType().equalsIgnoreCase("blue"))
            Constant.JOB_TYPE = "blue";
        else
            Constant.JOB_TYPE = "white";
        // These static flags are set before startActivity so they are in place when the next
        // screen opens.
        AcceptedJobsFragment.isFromAccept = true;
        startActivity(intent);
    }
}
