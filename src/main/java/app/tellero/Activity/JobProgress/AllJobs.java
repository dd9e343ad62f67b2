/*
 * Shows a vendor's jobs under three tabs (requested, accepted and completed) and reloads the whole
 * job list from the server every time the screen resumes. onResume highlights the tab named by
 * Constant.JOBS_FLAG, then getRequestedJobs shows a blocking progress dialog and posts the
 * request, with this activity as the listener. SuccessResponse rebuilds the static
 * statusModelsList from the reply, grouping jobs by status. Only after that does it swap in the
 * fragment and tab highlight that match JOBS_FLAG. Tab clicks write JOBS_FLAG before switching, so
 * the chosen tab survives the next reload, while the bottom bar opens other screens and finishes
 * this one.
 */
package app.tellero.Activity.JobProgress;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.tellero.Activity.Chat.ChatMessages;
import app.tellero.Activity.Others.AboutUs;
import app.tellero.Activity.VendorDetails.DashboardActivity;
import app.tellero.Activity.VendorProfile.VendorProfileMenu;
import app.tellero.Fragment.AcceptedJobsFragment;
import app.tellero.Fragment.DoneJobsFragment;
import app.tellero.Fragment.RequestedJobsFragment;
import app.tellero.Model.AllJobsStatusModel;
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

/**
 * Implements IJSONParseListener so the network helper can report back through ErrorResponse,
 * SuccessResponse, SuccessResponseArray and SuccessResponseRaw; SuccessResponse compares its flag
 * argument with GET_REQUESTED_JOBS before parsing.
 */
public class AllJobs extends AppCompatActivity implements IJSONParseListener{

    /**
     * Bottom bar entries; each click starts another screen and finishes this activity, so pressing
     * back from there does not return here. manage_dashboard_bottombar is looked up in onCreate
     * rather than in initView.
     */
    LinearLayout overview_bottombar_alljobs, messages_bottombar_alljobs, profile_bottombar_alljobs, manage_dashboard_bottombar;

    TextView requested_alljobs, accepted_alljobs, done_alljobs;
    LinearLayout top_bar_alljobs;
    FrameLayout container_alljobs;

    /**
     * Request code sent with the job list request and checked in SuccessResponse; a reply carrying
     * any other code skips parsing but still finds statusModelsList already cleared.
     */
    int GET_REQUESTED_JOBS = 101;

    /**
     * Login session store; getRequestedJobs reads "id" and "access_token" from it, each defaulting
     * to an empty string when absent.
     */
    SharedPreferences logindetails;
    /**
     * Holds only the dialog from the most recent ShowProgressDilog call, which is the one
     * DismissProgress closes.
     */
    ProgressDialog pDialog;

    /**
     * Static, so it outlives this instance and can be reached without it. initView replaces it
     * with a new empty list on every onCreate, and SuccessResponse clears and refills it with one
     * AllJobsStatusModel per status group in the reply.
     */
    public static ArrayList<AllJobsStatusModel> statusModelsList;
    /**
     * Loaded from the "job_type" preference in initView and checked against "blue" wherever the
     * container background may turn blue.
     */
    public  String jobType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_jobs);

        // Must run before the listeners below are attached, because it assigns the views they are
        // set on.
        initView();

        // Each tab click stores its flag in Constant.JOBS_FLAG before swapping the fragment, so
        // onResume and the next SuccessResponse reopen the same tab. The done tab uses
        // "Completed", the same word SuccessResponse gives the completed group.
        requested_alljobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.JOBS_FLAG = "requested";
                setFragment("requested");
                setView(v.getId());
            }
        });

        accepted_alljobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.JOBS_FLAG = "accepted";
                setFragment("accepted");
                setView(v.getId());
            }
        });

        done_alljobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.JOBS_FLAG = "Completed";
                setFragment("Completed");
                setView(v.getId());
            }
        });

        overview_bottombar_alljobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AllJobs.this, DashboardActivity.class));
                finish();
            }
        });

        profile_bottombar_alljobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AllJobs.this, VendorProfileMenu.class));
                finish();
            }
        });

        messages_bottombar_alljobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AllJobs.this, ChatMessages.class));
                finish();
            }
        });

        // When Constant.isManageLoad is false the visibility stays as the layout declares it; when
        // it is true, isManageAvailable alone decides between VISIBLE and GONE.
        manage_dashboard_bottombar = findViewById(R.id.manage_dashboard_bottombar);
        if (Constant.isManageLoad){
            if (Constant.isManageAvailable){
                manage_dashboard_bottombar.setVisibility(View.VISIBLE);
            }else {
                manage_dashboard_bottombar.setVisibility(View.GONE);
            }
        }
        // Opens AboutUs with Constant.manageUrl passed under the "url" extra, then finishes this
        // screen like the other bottom bar entries.
        manage_dashboard_bottombar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AllJobs.this, AboutUs.class).putExtra("url", Constant.manageUrl));
                finish();
            }
        });
    }

    /**
     * Binds the views and the preferences file and resets statusModelsList; called once from
     * onCreate before any listener is attached.
     */
    void initView() {
        statusModelsList = new ArrayList<>();
        logindetails = getSharedPreferences("logindetails", MODE_PRIVATE);
        // The current jobType field is used only as the fallback when "job_type" is absent. The
        // value read is then written back under the same key with apply, which saves
        // asynchronously.
        jobType = logindetails.getString("job_type", jobType);
        SharedPreferences.Editor ed = logindetails.edit();
        ed.putString("job_type",jobType);
        ed.apply();
        requested_alljobs = findViewById(R.id.requested_alljobs);
        accepted_alljobs = findViewById(R.id.accepted_alljobs);
        done_alljobs = findViewById(R.id.done_alljobs);
        top_bar_alljobs = findViewById(R.id.top_bar_alljobs);
        container_alljobs = findViewById(R.id.container_alljobs);

        overview_bottombar_alljobs = findViewById(R.id.overview_bottombar_alljobs);
        messages_bottombar_alljobs = findViewById(R.id.messages_bottombar_alljobs);
        profile_bottombar_alljobs = findViewById(R.id.profile_bottombar_alljobs);
    }

    /**
     * Highlights the top bar child whose id matches and resets every other child, casting each
     * child to TextView, so the bar must hold only TextViews. For example,
     * setView(R.id.accepted_alljobs) gives the accepted tab the orange rounded drawable and white
     * text, while requested and done get a transparent background and #FF9900 text.
     */
    void setView(int id){
        for (int a=0; a<top_bar_alljobs.getChildCount(); a++){
            if (top_bar_alljobs.getChildAt(a).getId() == id){
                TextView txt = (TextView) top_bar_alljobs.getChildAt(a);
                txt.setBackground(getResources().getDrawable(R.drawable.orange_radius_vector));
                txt.setTextColor(Color.parseColor("#FFFFFF"));
            }else {
                TextView txt = (TextView) top_bar_alljobs.getChildAt(a);
                txt.setBackgroundColor(Color.parseColor("#00000000"));
                txt.setTextColor(Color.parseColor("#FF9900"));
            }
        }
    }

    /**
     * Each call replaces the fragment in the container, also when the list answers after the
     * screen was left. A flag matching none of the branches adds nothing. An empty flag falls
     * back to the requested fragment.
     */
    void setFragment(String flag){
        if (flag.equalsIgnoreCase("requested")){
            RequestedJobsFragment fragment = new RequestedJobsFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Each branch uses its own tag. The empty-flag branch reuses the
            // "RequestedJobsFragment" tag, so both ways to the requested list look the same to a
            // lookup by tag.
            ft.replace(R.id.container_alljobs, fragment, "RequestedJobsFragment");
            if (jobType=="blue") {
                container_alljobs.setBackgroundColor(Color.BLUE);
            }
            ft.commitAllowingStateLoss();

        }else if (flag.equalsIgnoreCase("accepted")){
            AcceptedJobsFragment fragment = new AcceptedJobsFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container_alljobs, fragment, "AcceptedJobsFragment");
          if (jobType=="blue") {
                container_alljobs.setBackgroundColor(Color.BLUE);
            }
            ft.commitAllowingStateLoss();

        }else if (flag.equalsIgnoreCase("Completed")){
            DoneJobsFragment fragment = new DoneJobsFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container_alljobs, fragment, "DoneJobsFragment");
            if (jobType=="blue") {
                container_alljobs.setBackgroundColor(Color.BLUE);
            }

            ft.commitAllowingStateLoss();

        }else if (flag.equalsIgnoreCase("")){
            RequestedJobsFragment fragment = new RequestedJobsFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container_alljobs, fragment, "RequestedJobsFragment");
            if (jobType=="blue") {
                container_alljobs.setBackgroundColor(Color.BLUE);
            }
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Sends the job list request for the logged-in vendor; the result arrives later in one of the
     * listener methods rather than as a return value.
     */
    void getRequestedJobs(){
        JSONRequestResponse requestResponse = new JSONRequestResponse(this);
        Bundle bundle = new Bundle();
        // The vendor id is the only parameter in the request body.
        bundle.putString("vendor_id", logindetails.getString("id", ""));
        // The dialog is not cancelable, so the screen stays blocked until DismissProgress runs.
        ShowProgressDilog(this);
        MyVolley.init(this);
        // Posts the bundle as parameters, tagged with GET_REQUESTED_JOBS, with this activity as
        // listener and the saved access token attached; MyVolley.init is called just before, on
        // every request.
        requestResponse.getResponse(Request.Method.POST, "https://jobs.vendorportal.example/VendorApi/getJobLists", GET_REQUESTED_JOBS, this, bundle, false, logindetails.getString("access_token", ""));
    }

    /**
     * Builds a new dialog on each call and overwrites pDialog. onResume calls DismissProgress
     * before getRequestedJobs, so any previous dialog is closed before its reference is lost.
     */
    void ShowProgressDilog(Context context){
        pDialog = new ProgressDialog(context);
        // The window background is cleared and the content replaced after show, so only
        // layout_progress_dilog appears, without the stock dialog box.
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }

    void DismissProgress(){
        // The null check covers onResume calling this before any dialog exists; the isShowing
        // check makes repeated calls do nothing.
        if (pDialog != null && pDialog.isShowing()){
            pDialog.dismiss();
        }
    }

    @Override
    public void ErrorResponse(VolleyError volleyError, int flag) {
        DismissProgress();
        // In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested before
        // the NetworkError branch to get the timeout message. Errors of any other type, such as
        // ParseError, close the dialog but show no alert.
        if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
            Constant.showErrorAlert(AllJobs.this, "Connection Timed Out");
        } else if (volleyError instanceof AuthFailureError) {
            Constant.showErrorAlert(AllJobs.this, "Authorization failure");
        } else if (volleyError instanceof ServerError) {
            Constant.showErrorAlert(AllJobs.this, "Please retry after some time");
        } else if (volleyError instanceof NetworkError) {
            Constant.showErrorAlert(AllJobs.this, "Network Error");
        }
    }

    @Override
    public void SuccessResponse(JSONObject jsonObject, int flag) {
        // Closes the dialog and empties statusModelsList before the request code is even checked,
        // so a reply that fails to parse leaves the list empty or only partly filled.
        DismissProgress();
        statusModelsList.clear();
        // Parsing expects a body shaped like {"status": "success", "data": [{"status": ...,
        // "list": [...]}, ...]}. If the top status is anything else, no group is added, but the
        // tab below is still shown.
        if (flag==GET_REQUESTED_JOBS){
            System.out.println("all jobs list ----------- "+jsonObject.toString());
            try{
                if (jsonObject.getString("status").equalsIgnoreCase("success")){
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    for (int a=0; a<dataArray.length(); a++){
                        AllJobsStatusModel statusModel = new AllJobsStatusModel();
                        JSONObject dataObject = dataArray.getJSONObject(a);
                        // A group whose status is neither "accepted" nor "requested" (case
                        // ignored) falls into the last branch and is stored as "Completed".
                        if (dataObject.getString("status").equalsIgnoreCase("accepted")){
                            statusModel.setStatus("accepted");
                            JSONArray acceptedArray = dataObject.getJSONArray("list");
                            ArrayList<JobsModel> jobsModelsList = new ArrayList<>();
                            for (int b=0; b<acceptedArray.length(); b++){
                                JSONObject acceptedObject = acceptedArray.getJSONObject(b);
                                JobsModel jobsModel = new JobsModel();
                                // getString throws for a missing key, so this per-job try drops
                                // and logs only that job; the rest of the group still loads.
                                try {
                                    jobsModel.setJobId(acceptedObject.getString("job_id"));
                                    jobsModel.setFirstName(acceptedObject.getString("first_name"));
                                    jobsModel.setLastName(acceptedObject.getString("last_name"));
                                    jobsModel.setCustomer_image(acceptedObject.getString("customer_image"));
                                    jobsModel.setJobTiming(acceptedObject.getString("job_timing"));
                                    jobsModel.setTimingConstraint(acceptedObject.getString("timing_constraint"));
                                    jobsModel.setJobDescription(acceptedObject.getString("job_description"));
                                    jobsModel.setSubStatus(acceptedObject.getString("sub_status"));
                                    jobsModel.setCustomerVerified(acceptedObject.getString("customer_verified"));
                                    jobsModel.setJobType(acceptedObject.getString("job_type"));
                                    jobsModel.setAvailable(acceptedObject.getString("available"));
                                    jobsModel.setReferred_text(acceptedObject.getString("referred_text"));
                                    jobsModel.setReferred_color(acceptedObject.getString("referred_color"));
                                    jobsModel.setSub_status_color(acceptedObject.getString("sub_status_color"));
                                    jobsModel.setSub_status_text(acceptedObject.getString("sub_status_text"));

                                    jobsModelsList.add(jobsModel);
                                }catch (Exception e){
                                    Log.e("acceptParsingError", e.toString());
                                }
                            }
                            statusModel.setJobsModelsList(jobsModelsList);

                        } else if (dataObject.getString("status").equalsIgnoreCase("requested")){
                            statusModel.setStatus("requested");
                            JSONArray requestArray = dataObject.getJSONArray("list");
                            ArrayList<JobsModel> jobsModelArrayList = new ArrayList<>();
                            for (int b=0; b<requestArray.length(); b++) {
                                JSONObject requestedObject = requestArray.getJSONObject(b);
                                JobsModel jobsModel = new JobsModel();
                                try {
                                    jobsModel.setJobId(requestedObject.getString("job_id"));
                                    jobsModel.setFirstName(requestedObject.getString("first_name"));
                                    jobsModel.setLastName(requestedObject.getString("last_name"));
                                    jobsModel.setCustomer_image(requestedObject.getString("customer_image"));
                                    jobsModel.setJobTiming(requestedObject.getString("job_timing"));
                                    jobsModel.setTimingConstraint(requestedObject.getString("timing_constraint"));
                                    jobsModel.setJobDescription(requestedObject.getString("job_description"));
                                    jobsModel.setSubStatus(requestedObject.getString("sub_status"));
                                    jobsModel.setCustomerVerified(requestedObject.getString("customer_verified"));
                                    // Only requested jobs read customer_identity, so a requested
                                    // job without it is dropped, while accepted and completed jobs
                                    // never set it.
                                    jobsModel.setCustomer_identity(requestedObject.getString("customer_identity"));
                                    jobsModel.setJobType(requestedObject.getString("job_type"));
                                    jobsModel.setAvailable(requestedObject.getString("available"));
                                    jobsModel.setReferred_text(requestedObject.getString("referred_text"));
                                    jobsModel.setReferred_color(requestedObject.getString("referred_color"));
                                    jobsModel.setSub_status_color(requestedObject.getString("sub_status_color"));
                                    jobsModel.setSub_status_text(requestedObject.getString("sub_status_text"));

                                    jobsModelArrayList.add(jobsModel);

                                }catch (Exception e){
                                    Log.e("RequestParsingError", e.toString());
                                }
                            }
                            statusModel.setJobsModelsList(jobsModelArrayList);

                        }else {
                            // Stored with the capital C that JOBS_FLAG and setFragment use for the
                            // done tab.
                            statusModel.setStatus("Completed");
                            JSONArray completeArray = dataObject.getJSONArray("list");
                            ArrayList<JobsModel> compArray = new ArrayList<>();
                            for (int b=0; b<completeArray.length(); b++) {
                                JSONObject compObject = completeArray.getJSONObject(b);
                                JobsModel jobsModel = new JobsModel();
                                try {
                                    jobsModel.setJobId(compObject.getString("job_id"));
                                    jobsModel.setFirstName(compObject.getString("first_name"));
                                    jobsModel.setLastName(compObject.getString("last_name"));
                                    jobsModel.setCustomer_image(compObject.getString("customer_image"));
                                    jobsModel.setJobTiming(compObject.getString("job_timing"));
                                    jobsModel.setTimingConstraint(compObject.getString("timing_constraint"));
                                    jobsModel.setJobDescription(compObject.getString("job_description"));
                                    jobsModel.setSubStatus(compObject.getString("sub_status"));
                                    jobsModel.setCustomerVerified(compObject.getString("customer_verified"));
                                    jobsModel.setAvailable(compObject.getString("available"));

                                    jobsModel.setReferred_text(compObject.getString("referred_text"));
                                    jobsModel.setReferred_color(compObject.getString("referred_color"));
                                    jobsModel.setSub_status_color(compObject.getString("sub_status_color"));
                                    jobsModel.setSub_status_text(compObject.getString("sub_status_text"));

                                    // The two completion fields are optional: when missing they
                                    // become "00 : 00 : 00" and "0000" instead of dropping the
                                    // job.
                                    try {
                                        jobsModel.setCompletionTimeFormatted(compObject.getString("completion_time_formatted"));

                                    }catch (Exception e){
                                        jobsModel.setCompletionTimeFormatted("00 : 00 : 00");
                                    }
                                    try {
                                        jobsModel.setCompletionTimeMiliseconds(compObject.getString("completion_time_miliseconds"));

                                    }catch (Exception e){
                                        jobsModel.setCompletionTimeMiliseconds("0000");
                                    }

                                    jobsModel.setJobType(compObject.getString("job_type"));

                                    // Only jobs whose job_type is "blue" (case ignored) read a
                                    // service_rate array of label and value pairs. Because this
                                    // sits inside the per-job try, a blue job lacking the array is
                                    // dropped.
                                    if (compObject.getString("job_type").equalsIgnoreCase("blue")){
                                        JSONArray serviceRateArray = compObject.getJSONArray("service_rate");
                                        ArrayList<JobsModel.ServiceRate> serviceRateList = new ArrayList<>();
                                        for (int c=0; c<serviceRateArray.length(); c++){
                                            JSONObject serviceRateObject = serviceRateArray.getJSONObject(c);
                                            JobsModel.ServiceRate serviceRate = new JobsModel.ServiceRate();
                                            serviceRate.setLabel(serviceRateObject.getString("label"));
                                            serviceRate.setValue(serviceRateObject.getString("value"));
                                            serviceRateList.add(serviceRate);
                                        }
                                        jobsModel.setServiceRate(serviceRateList);
                                    }

                                    compArray.add(jobsModel);

                                }catch (Exception e){
                                    Log.e("completedParsingError", e.toString());
                                }
                            }
                            statusModel.setJobsModelsList(compArray);
                        }

                        // Groups are added in reply order, one per data entry, so two entries with
                        // the same status give two models.
                        statusModelsList.add(statusModel);
                    }
                }
            }catch (Exception e){
                // A missing "status", "data" or group "list" ends the loop here. Groups added so
                // far stay in the list, and the fragment switch below still runs.
                e.printStackTrace();
            }

            // Shows the fragment and highlights the tab stored in JOBS_FLAG. An empty flag opens
            // the requested tab, and an unknown value leaves the container and highlight as they
            // were.
            if (Constant.JOBS_FLAG.equalsIgnoreCase("requested")){
                setFragment("requested");
                setView(R.id.requested_alljobs);
                if (jobType=="blue") {
                    container_alljobs.setBackgroundColor(Color.BLUE);
                }
            }else if (Constant.JOBS_FLAG.equalsIgnoreCase("accepted")){
                setFragment("accepted");
                setView(R.id.accepted_alljobs);
                if (jobType=="blue") {
                    container_alljobs.setBackgroundColor(Color.BLUE);
                }
            }else if (Constant.JOBS_FLAG.equalsIgnoreCase("Completed")){
                setFragment("Completed");
                setView(R.id.done_alljobs);
                if (jobType=="blue") {
                    container_alljobs.setBackgroundColor(Color.BLUE);
                }
            }
            else if (Constant.JOBS_FLAG.equalsIgnoreCase("")){
                setFragment("requested");
                setView(R.id.requested_alljobs);
                if (jobType=="blue") {
                    container_alljobs.setBackgroundColor(Color.BLUE);
                }
            }

        }
    }

    @Override
    public void SuccessResponseArray(JSONArray jsonArray, int flag) {

        // Array replies only log the body and show jobType as a toast; they neither parse anything
        // nor touch statusModelsList.
        System.out.println("all jobs list ----------- "+jsonArray.toString());
        Toast.makeText(this, jobType, Toast.LENGTH_SHORT).show();
        if (jobType=="blue") {
            container_alljobs.setBackgroundColor(Color.BLUE);
        }
    }

    @Override
    public void SuccessResponseRaw(String s, int flag) {
        // A plain string reply is treated as a failure: the dialog closes, a "Network Error" alert
        // appears and the body is printed to the console.
        DismissProgress();

        Constant.showErrorAlert(AllJobs.this, "Network Error");
        System.out.println("all jobs list ----------- "+s);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Highlights the tab from JOBS_FLAG right away, while the fragment itself is swapped only
        // when SuccessResponse arrives. An empty or unknown flag highlights nothing here.
        if (Constant.JOBS_FLAG.equalsIgnoreCase("requested")){
            setView(R.id.requested_alljobs);
        }else if (Constant.JOBS_FLAG.equalsIgnoreCase("accepted")){
            setView(R.id.accepted_alljobs);
        }else if (Constant.JOBS_FLAG.equalsIgnoreCase("Completed")){
            setView(R.id.done_alljobs);
        }

        // Closes any dialog left from an earlier resume before getRequestedJobs creates a new one,
        // since every resume starts a fresh request.
        DismissProgress();
        getRequestedJobs();
    }
}
