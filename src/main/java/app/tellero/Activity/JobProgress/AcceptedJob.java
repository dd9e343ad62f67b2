/*
 * Shows one job to a vendor and moves it through its stages (requested, accepted, en route, in
 * progress, completed). Each stage change posts a status call to the server, and the reply redraws
 * the progress bar, the stage labels and the main button. Every network call reads the vendor id,
 * job id and access token from the logindetails preferences, and its reply comes back through
 * SuccessResponse or ErrorResponse, which branch on the request type code. The details reply fills
 * the views and sets shared statics in SelectTime, ZoomImageSliderActivity and Constant, which the
 * time pickers, the image viewer and the stage button read later. While a job is in progress, a
 * once-a-second countdown timer adds elapsed time to that job's entry in Constant.jobTimerVos and
 * saves it in the preferences under the job id, so the count survives leaving the screen. Picking
 * a time slot runs in a fixed order: an activity result, then a reschedule call, then an accept
 * call.
 */
package app.tellero.Activity.JobProgress;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tellero.Activity.Chat.ChatWindow;
import app.tellero.Activity.CreateJob.SelectTime;
import app.tellero.Activity.CreateJob.SelectTime1;
import app.tellero.Activity.Others.PrivacyPolicy;
import app.tellero.Activity.Payment.PaymentDetails;
import app.tellero.Activity.VendorDetails.DashboardActivity;
import app.tellero.Adapter.PriceListAdapter;
import app.tellero.Fragment.AcceptedJobsFragment;
import app.tellero.Maps.MapViewActivity;
import app.tellero.Maps.NavigationActivity;
import app.tellero.Model.JobTimerVo;
import app.tellero.Model.JobsModel;
import app.tellero.NetworkOperation.IJSONParseListener;
import app.tellero.NetworkOperation.JSONRequestResponse;
import app.tellero.NetworkOperation.MyVolley;
import app.tellero.R;
import app.tellero.Utils.Constant;
import app.tellero.Utils.ZoomImageSliderActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * As the JSON listener, this screen receives the reply to every request it starts, and each
 * handler picks its branch from the integer request type passed when the call was made.
 */
public class AcceptedJob extends AppCompatActivity implements IJSONParseListener {

    /**
     * The text on onmyway_btn_accepted_job doubles as the job's stage. Its click handler and
     * onBackPressed compare that text, ignoring case, against ACCEPT, ON MY WAY, START JOB and
     * COMPLETE JOB, so changing a label means changing every comparison.
     * resume_pause_timer_accepted_jobs works the same way with Pause and Resume.
     */
    TextView onmyway_btn_accepted_job, time_accepted_jobs, reschedule_accepted_jobs, timing_constraints_accepted_jobs,
            job_details_accepted_jobs, address_accepted_jobs, customer_name_accepted_jobs, accepted_text_accpetedjobs,
            enroute_text_accpetedjobs, inprogress_text_accpetedjobs, completed_text_accpetedjobs, timer_accepted_jobs,
            resume_pause_timer_accepted_jobs, send_joblink_acceptedjob;
    /**
     * img1 to img3 on the accept panel repeat the three job photos of the main panel. The
     * background drawable of imgArrow is itself the record of whether the job info block is
     * expanded.
     */
    ImageView imageone_accepted_jobs, imagetwo_accepted_jobs, imagethree_accepted_jobs, customer_icon_accepted_job,
            back_btn_accepted_job,img1,img2,img3,imgArrow,imgHelp;
    CircleImageView img;
    FrameLayout chat_btn_accepted_jobs, call_btn_accepted_jobs,click_to_navigate_btn_accepted_job;
    ProgressBar progressbar_accepted_job;
    /**
     * llMain and llAccept are alternative panels: the code always shows one and hides the other,
     * and any return from the time picker switches to llMain. llJobInfo is the collapsible details
     * block and llChatCall holds the chat and call buttons.
     */
    LinearLayout layout_timer_accepted_jobs,llMain,llAccept,llJobInfo,llChatCall,llExpand,llInception,llQuote;
    RecyclerView recyclerPrice;
    TextView txtQuote,txtQuoteDesc,txtInception;
    TextView txtInceptionDesc,txtTime;
    TextView txtAddress,btnCancel;
    TextView txtTitle,txtJobConstrain,txtJobDesc;
    Button btnLater,btnAccept;

    /**
     * These preferences hold the vendor id, access token, current job id, customer id and contact
     * fields. They also hold each job's elapsed timer total in milliseconds, stored under a key
     * equal to that job's id.
     */
    SharedPreferences logindetails;
    /**
     * These statics are filled after a successful JOB_DONE response, and by DoneJobsFragment for
     * blue jobs, so later screens can read them after this activity finishes.
     */
    public static String venderId = "";
    public static String jobId = "";
    public static String accessToken = "";
    /**
     * Same object as this activity, kept as a field so anonymous listeners can pass it where a
     * Context or an Activity is needed.
     */
    Context context;
    /**
     * Only a successful JOB_DONE reply sets isFromAccept to true in this class, and initView
     * resets it to false on each opening. isForBlue is set to true when the accept panel's button
     * opens the time picker, and nothing in this class resets it.
     */
    public static boolean isFromAccept = false;
    public static boolean isForBlue = false;

    /**
     * Activity and permission request codes: REQUEST_CHECK_SETTINGS and GET_TIME come back through
     * onActivityResult, and REQUEST_CALL comes back through onRequestPermissionsResult.
     */
    public final int REQUEST_CHECK_SETTINGS = 501;
    public final int GET_TIME = 106;
    final int REQUEST_CALL = 2000;

    /**
     * Request type codes passed to each network call and matched only against the requestType
     * argument of the reply callbacks. They travel on a different channel from activity and
     * permission codes, so DO_CANCEL_JOB sharing 106 with GET_TIME, and GET_JOBDETAILS_BYID
     * sharing 101 with camera_request, do not interfere.
     */
    int GET_JOBDETAILS_BYID = 101, ENROUTE_JOB = 102, IN_PROGRESS = 103, JOB_DONE = 104,
            SEND_JOB_LINK = 105, DO_CANCEL_JOB = 106, RESCHEDULE_JOB = 1002, ACCEPT_JOB = 1005;

    /**
     * Values copied from the details reply, except timeType. timeType records which picker class
     * was opened, SelectTime or SelectTime1, so that onActivityResult reads the result statics of
     * that same class.
     */
    String status = "", customer_phonenumber = "", customer_verified = "", destAddress = "",timeType = "";
    /**
     * The single tick source for all job timers. It is built in onCreate, and the resume, pause,
     * back and completion paths start, cancel and restart it.
     */
    CountDownTimer timer;

    /**
     * Holds only the most recent progress dialog, because every ShowProgressDilog call replaces
     * it; DismissProgress acts on that one.
     */
    ProgressDialog pDialog;

    /**
     * Set from the inspection_active and quote_active flags of the details reply. The two panels
     * ignore taps while these are false, and the URLs are assigned only when the matching flag is
     * 1.
     */
    boolean isInception = false, isQuote = false;

    String inceptionUrl = "", quoteUrl = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context before the activity attaches lets Calligraphy apply its font
        // settings to every view this screen inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accepted_job);
        context = AcceptedJob.this;
        // initView must run first, because every handler below and the details reply use the view
        // fields it assigns. It also resets the back button tag and the static isFromAccept for
        // this opening.
        initView();

        // Only "blue" jobs can start on the accept panel (llAccept). A blue job reached from the
        // accepted list shows the main panel straight away. The one-shot flag is cleared on every
        // open, whatever the type, so the next open starts on the accept panel again.
        if(Constant.JOB_TYPE.equalsIgnoreCase("blue")){
            if(AcceptedJobsFragment.isFromAccept){
                AcceptedJobsFragment.isFromAccept = false;
                llAccept.setVisibility(View.GONE);
                llMain.setVisibility(View.VISIBLE);
            }else{
                llAccept.setVisibility(View.VISIBLE);
                llMain.setVisibility(View.GONE);
            }
        }else{
            AcceptedJobsFragment.isFromAccept = false;
            llAccept.setVisibility(View.GONE);
            llMain.setVisibility(View.VISIBLE);
        }

        // The reply to this request fills the views. Its in-progress branch calls timer.start(),
        // so that reply may only be handled after the timer further down in onCreate has been
        // created.
        getJobDetails();

        // One handler serves the stage button. The label set by the last reply decides which
        // status request to send, so each successful reply moves the label on one stage and the
        // next click sends the next request.
        onmyway_btn_accepted_job.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onmyway_btn_accepted_job.getText().toString().equalsIgnoreCase("ACCEPT")){
                    // checkTimeSlot returns true while the timing label still names a part of the
                    // day such as morning, which is the text the details reply puts in that label.
                    // In that case the vendor must first pick a slot; the pick's result path
                    // reschedules the job and then accepts it.
                    if(checkTimeSlot()){
                        Toast.makeText(AcceptedJob.this, "Please select time slot", Toast.LENGTH_SHORT).show();
                    }else{
                        jobStatusChangeToAccepted();
                    }
                }else if(onmyway_btn_accepted_job.getText().toString().equalsIgnoreCase("ON MY WAY")){
                    // Compares today, in yyyy-MM-dd form, with SelectTime.formattedDate. That
                    // value holds job_date from the details reply, or the date picked in
                    // SelectTime1, so the check matches only when the stored date uses the same
                    // pattern. Any other day blocks the en route request.
                    String date=Constant.GetCurrentDate("yyyy-MM-dd");
                    if(date.equalsIgnoreCase(SelectTime.formattedDate)){
                        jobStatusChangeToEnroute();
                    }else{
                        Toast.makeText(AcceptedJob.this, "Your job date is not today .Please reschedule to Enroute today and inform your customer.", Toast.LENGTH_SHORT).show();
                    }
                }else if(onmyway_btn_accepted_job.getText().toString().equalsIgnoreCase("START JOB")){
                    jobStatusChangeToInProgress();
                }else if(onmyway_btn_accepted_job.getText().toString().equalsIgnoreCase("COMPLETE JOB")){
                    // Stopping the countdown first freezes the job's elapsed time, so the total
                    // sent in the completion request is the value shown at the moment of the
                    // click.
                    timer.cancel();
                    jobStatusChangeToDone();
                }
            }
        });

        send_joblink_acceptedjob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendJobLinkPopup();
            }
        });


        resume_pause_timer_accepted_jobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text decides the action. Resume restarts counting at once. Pause only
                // opens the reason popup, and counting goes on until that popup's submit button is
                // pressed.
                TextView pauseOrResume = (TextView)v;
                if(pauseOrResume.getText().toString().equalsIgnoreCase("resume")){
                    // Finds the current job's entry by job id, clears its paused flag and restarts
                    // the countdown. If no entry matches, the label stays Resume and nothing
                    // starts.
                    for(int i=0;i<Constant.jobTimerVos.size();i++){
                        if(Constant.jobTimerVos.get(i).getJobId().equalsIgnoreCase(logindetails.getString("job_id",""))){
                            Constant.jobTimerVos.get(i).setPaused(false);
                            timer.start();
                            pauseOrResume.setText("Pause");
                            break;
                        }
                    }
                }else{
                    pauseTimerPopup("");
                }
            }
        });

        click_to_navigate_btn_accepted_job.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saddr parameter is left empty for the source, so the maps app starts from
                // the device's current location.
                Intent navigation = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://maps.google.com/maps?saddr=&daddr=" + destAddress));
                startActivity(navigation);
            }
        });

        // Counts down 86400000 ms (24 hours) in 1000 ms steps, but only the ticks are used.
        // Elapsed time lives in the JobTimerVo entries, not in millisUntilFinished, so calling
        // start() after cancel() simply resumes ticking. Because onFinish is empty, ticking stops
        // after 24 hours of uninterrupted running.
        timer = new CountDownTimer(86400000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Every tick walks all entries, not only this job's entry, so any other job whose
                // timer is unpaused also gains a second while this screen is open. Paused entries
                // are skipped entirely.
                for(int i=0;i<Constant.jobTimerVos.size();i++){
                    if(!Constant.jobTimerVos.get(i).isPaused()){
                        if(Constant.jobTimerVos.get(i).getBackTime() == 0){
                            Constant.jobTimerVos.get(i).setTime(Constant.jobTimerVos.get(i).getTime() + 1000);
                        } else{
                            // add the time that passed while the screen was left
                            long currenttime = System.currentTimeMillis();
                            // Example: the back button stored T as backTime when the vendor left.
                            // The first tick after returning at T + 120000 adds 120000 + 1000 ms
                            // and then clears backTime, so the following ticks add the plain 1000
                            // ms again.
                            long extratime = currenttime - Constant.jobTimerVos.get(i).getBackTime();
                            Constant.jobTimerVos.get(i).setTime(Constant.jobTimerVos.get(i).getTime() + extratime + 1000);
                            Constant.jobTimerVos.get(i).setBackTime(0);
                        }
                    }
                    // Only the entry for the job id in the preferences updates the label; the
                    // other entries are advanced and saved without being shown.
                    if(Constant.jobTimerVos.get(i).getJobId().equalsIgnoreCase(logindetails.getString("job_id",""))){
                        timer_accepted_jobs.setText(Constant.formatMilliSecondsToTime(Constant.jobTimerVos.get(i).getTime()));
                    }
                    // Saves each entry's total after each tick under its job id, for example key
                    // 57 with value 125000. The restore code in the in-progress paths reads it
                    // back from there when the in-memory list has no entry for the job.
                    SharedPreferences.Editor editor = logindetails.edit();
                    editor.putString(Constant.jobTimerVos.get(i).getJobId(),String.valueOf(Constant.jobTimerVos.get(i).getTime()));
                    editor.apply();
                }
            }

            public void onFinish() {

            }
        };

        imageone_accepted_jobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three photo taps open the zoom slider at positions 0, 1 and 2, passed as
                // strings. Nothing opens when the details reply added no photo URLs to imageList.
                if(ZoomImageSliderActivity.imageList.size()!=0) {
                    Intent i = new Intent(AcceptedJob.this, ZoomImageSliderActivity.class);
                    i.putExtra("pos","0");
                    startActivity(i);
                }
            }
        });

        imagetwo_accepted_jobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ZoomImageSliderActivity.imageList.size()!=0) {
                    Intent i = new Intent(AcceptedJob.this, ZoomImageSliderActivity.class);
                    i.putExtra("pos","1");
                    startActivity(i);
                }
            }
        });

        imagethree_accepted_jobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ZoomImageSliderActivity.imageList.size()!=0) {
                    Intent i = new Intent(AcceptedJob.this, ZoomImageSliderActivity.class);
                    i.putExtra("pos","2");
                    startActivity(i);
                }
            }
        });

        reschedule_accepted_jobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label chooses the picker. Select Time Slot, set by the details reply for a
                // requested job whose timing names a part of the day, opens SelectTime without
                // decoration; any other label opens SelectTime1 with decoration. Both return
                // through GET_TIME, and timeType tells onActivityResult which class's statics to
                // read.
                TextView reschedule=(TextView)v;
                if(reschedule.getText().toString().equalsIgnoreCase("select time slot")){
                    Intent i = new Intent(AcceptedJob.this,SelectTime.class);
                    SelectTime.type = "select time slot";
                    i.putExtra("isDecor","no");
                    timeType = "SelectTime";
                    startActivityForResult(i,GET_TIME);
                }else{
                    SelectTime.type = "reschedule";
                    Intent i = new Intent(AcceptedJob.this,SelectTime1.class);
                    SelectTime.type = "select time slot";
                    i.putExtra("isDecor","yes");
                    timeType = "SelectTime1";
                    startActivityForResult(i,GET_TIME);
                }
            }
        });

        back_btn_accepted_job.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // The tag is empty until an in-progress reply sets it to home. With home, the click
            // records how the timer should carry on and goes to the dashboard. If no timer entry
            // matches the current job, the click does nothing.
            if(!view.getTag().toString().equalsIgnoreCase("")){
            for(int i=0;i<Constant.jobTimerVos.size();i++){
            if(Constant.jobTimerVos.get(i).getJobId().equalsIgnoreCase(logindetails.getString("job_id",""))){
            // A Resume label means the timer is paused, so no away time must be added later.
            // Otherwise backTime is stamped with the current time and the entry stays unpaused, so
            // the first tick after returning adds the time spent away.
            if(resume_pause_timer_accepted_jobs.getText().toString().equalsIgnoreCase("resume")){
            Constant.jobTimerVos.get(i).setBackTime(0);
            Constant.jobTimerVos.get(i).setPaused(true);
            }else{
            Constant.jobTimerVos.get(i).setBackTime(System.currentTimeMillis());
            Constant.jobTimerVos.get(i).setPaused(false);
            }
            // The current total is saved before the countdown stops, so the stored value matches
            // the in-memory one when the job is opened again.
            SharedPreferences.Editor editor = logindetails.edit();
            editor.putString(Constant.jobTimerVos.get(i).getJobId(),String.valueOf(Constant.jobTimerVos.get(i).getTime()));
            editor.apply();
            try{
            timer.cancel();
            }catch (Exception e){
            Log.e("timer",e.toString());
            }
            // finish is not called on this path, unlike the plain back path below.
            startActivity(new Intent(AcceptedJob.this, DashboardActivity.class));
            break;
            }
            }
            }else{
            // When Constant.CREATEJOBFLAG is set, JOBS_FLAG is set to accepted before AllJobs
            // opens and this screen closes; otherwise the screen just closes.
            if(Constant.CREATEJOBFLAG){
            try{
            timer.cancel();
            }catch (Exception e){
            Log.e("timer",e.toString());
            }
            Constant.JOBS_FLAG = "accepted";
            startActivity(new Intent(AcceptedJob.this, AllJobs.class));
            finish();
            }else{
            finish();

            }
            }}
        });

        chat_btn_accepted_jobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat is refused while customer_verified is "0". Otherwise the click starts the
                // permission chain, camera first and then storage, and only the second grant opens
                // ChatWindow, in onRequestPermissionsResult.
                if(customer_verified.equalsIgnoreCase("0")){
                    Toast.makeText(AcceptedJob.this, "Job is not verified yet by customer", Toast.LENGTH_SHORT).show();
                    return;
                }
                    requestPermission("cam");
            }
        });

        call_btn_accepted_jobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the customer's number filled in. It needs
                // no call permission, unlike the direct call in the help popup.
                Intent callIntent = new Intent(Intent.ACTION_DIAL,Uri.fromParts(
                        "tel",customer_phonenumber, null));
                startActivity(callIntent);
            }
        });

        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later leaves through onBackPressed, which closes the screen unless the stage
                // label reads COMPLETE JOB.
                onBackPressed();
            }
        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepting from the accept panel goes through the same picker as Select Time
                // Slot. The pick's result reschedules the job to that slot, and the reschedule's
                // success sends the accept request.
                isForBlue = true;
                Intent i = new Intent(AcceptedJob.this, SelectTime.class);
                SelectTime.type = "select time slot";
                i.putExtra("isDecor", "no");
                timeType = "SelectTime";
                startActivityForResult(i, GET_TIME);
            }
        });

        imgHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View helpIcon) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                View popupView = inflater.inflate(R.layout.dialog_help, null);
                // The last constructor argument makes the popup focusable, so it takes touch and
                // key input while it is shown, until one of its three choices dismisses it.
                final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                TextView txtCancel = popupView.findViewById(R.id.txtCancel);
                TextView txtCallUs = popupView.findViewById(R.id.txtCallUs);
                TextView txtMailUs = popupView.findViewById(R.id.txtMailUs);
                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                txtCallUs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        // Calling the support line needs CALL_PHONE; the call itself is placed in
                        // onRequestPermissionsResult once the permission is granted.
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
                    }
                });
                txtMailUs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri
                                .parse("mailto:contact@servicepro.example"));
                        startActivity(Intent.createChooser(emailIntent, "Chooser Title"));
                    }
                });
                // Shown below the help icon and shifted 180 pixels upward.
                popupWindow.showAsDropDown(helpIcon, 0, -180, 0);
            }

        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling needs a confirmation. Yes sends doCancelJob, and a successful reply
                // to it opens the job list and closes this screen.
                new androidx.appcompat.app.AlertDialog.Builder(context)
                        .setTitle("Cancel Job")
                        .setMessage("Are you sure, you want to cancel this job ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                doCancelJob();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });

        llExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The arrow's current background is the toggle state. A match on constant
                    // state with the down arrow means collapsed: the info block is then shown and
                    // the arrow flipped up. Any other background means expanded, and the reverse
                    // happens.
                    if(imgArrow.getBackground().getConstantState() == getResources().getDrawable(R.drawable.down_arrow_cities).getConstantState()){
                        imgArrow.setBackground(getResources().getDrawable(R.drawable.up_arrow_cities));
                        llJobInfo.setVisibility(View.VISIBLE);
                    }else{
                        imgArrow.setBackground(getResources().getDrawable(R.drawable.down_arrow_cities));
                        llJobInfo.setVisibility(View.GONE);
                    }
            }
        });

        llInception.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an active inspection opens inceptionUrl, inside PrivacyPolicy. When the
                // inspection is inactive, the details reply also hides this panel.
                if (isInception) {
                    startActivity(new Intent(context, PrivacyPolicy.class)
                            .putExtra("url", inceptionUrl));
                }
            }
        });

        llQuote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The quote panel follows the same rule, with isQuote and quoteUrl.
                if (isQuote) {
                    startActivity(new Intent(context, PrivacyPolicy.class)
                            .putExtra("url", quoteUrl));
                }
            }
        });
    }

    private void requestPermission(String type) {
        // Any type other than cam asks for storage write access. Each request's outcome arrives in
        // onRequestPermissionsResult under its own code.
        if(type.equalsIgnoreCase("cam")){
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, camera_request);
        }else{
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, write_ex_request);
        }
    }

    /**
     * Codes for the chat permission chain, compared only in onRequestPermissionsResult.
     */
    public static final int camera_request = 101;
    public static final int write_ex_request = 102;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each case first checks that grantResults is not empty, since an interrupted request
        // returns an empty array. A denial shows a toast, and on Marshmallow or later, while the
        // permission is still missing, it also shows an OK dialog whose button asks again.
        switch (requestCode) {
            case camera_request:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A camera grant moves straight on to the storage request; the chat opens only
                    // after both are granted.
                    requestPermission("ex");
                } else {
                    Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            showMessageOKCancel("You need to allow access permissions",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                requestPermission("cam");
                                            }
                                        }
                                    });
                            // Returning here instead of breaking has the same effect, because
                            // nothing follows the switch.
                            return;
                        }
                    }
                }
                break;
            case write_ex_request:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // ChatWindow reads these statics, so they are set before the intent starts it.
                    // The current job id serves as both the channel id and the job id, and the
                    // customer name is copied from the view.
                    ChatWindow.DEFAULT_CHANNEL_SID=logindetails.getString("job_id","");
                    ChatWindow.job_id=logindetails.getString("job_id","");
                    ChatWindow.customerName=customer_name_accepted_jobs.getText().toString();
                    Intent i = new Intent(AcceptedJob.this, ChatWindow.class);
                    startActivity(i);
                } else {
                    Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            showMessageOKCancel("You need to allow access permissions",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                requestPermission("ex");
                                            }
                                        }
                                    });
                            return;
                        }
                    }
                }
                break;

            case REQUEST_CALL :
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A granted CALL_PHONE places the call directly with ACTION_CALL, without
                    // showing the dialer first.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+1555-010-0100"));
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            showMessageOKCancel("You need to allow access permissions",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
                                        }
                                    });
                            return;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Used only as a re-ask prompt. It has just an OK button, and since the dialog can be
     * cancelled by default, the user can also dismiss it without being asked again.
     */
    private void showMessageOKCancel(String msg, DialogInterface.OnClickListener okListener) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }


    void sendLatlong() {
        // Geocodes the displayed address, which includes the unit prefix, and hands the point to
        // NavigationActivity through its static destination field before starting it. The lookup
        // runs again for the assignment, so the geocoder is queried twice.
        if(getLocationFromAddress(address_accepted_jobs.getText().toString())!=null){
            NavigationActivity.destination = getLocationFromAddress(address_accepted_jobs.getText().toString());
            Intent intent = new Intent(AcceptedJob.this,NavigationActivity.class);
            startActivity(intent);
        }else{
            Toast.makeText(this, "Unable to find location", Toast.LENGTH_SHORT).show();
        }
    }

    void initView() {
        // The preferences are opened first because the handlers and request builders read from
        // them.
        logindetails = getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        onmyway_btn_accepted_job = (TextView) findViewById(R.id.onmyway_btn_accepted_job);
        time_accepted_jobs = (TextView) findViewById(R.id.time_accepted_jobs);
        reschedule_accepted_jobs = (TextView) findViewById(R.id.reschedule_accepted_jobs);
        timing_constraints_accepted_jobs = (TextView) findViewById(R.id.timing_constraints_accepted_jobs);
        job_details_accepted_jobs = (TextView) findViewById(R.id.job_details_accepted_jobs);
        address_accepted_jobs = (TextView) findViewById(R.id.address_accepted_jobs);
        imageone_accepted_jobs = (ImageView) findViewById(R.id.imageone_accepted_jobs);
        imagetwo_accepted_jobs = (ImageView) findViewById(R.id.imagetwo_accepted_jobs);
        imagethree_accepted_jobs = (ImageView) findViewById(R.id.imagethree_accepted_jobs);
        customer_icon_accepted_job = (ImageView) findViewById(R.id.customer_icon_accepted_job);
        customer_name_accepted_jobs = (TextView) findViewById(R.id.customer_name_accepted_jobs);
        send_joblink_acceptedjob = (TextView) findViewById(R.id.send_joblink_acceptedjob);
        chat_btn_accepted_jobs = (FrameLayout) findViewById(R.id.chat_btn_accepted_jobs);
        call_btn_accepted_jobs = (FrameLayout) findViewById(R.id.call_btn_accepted_jobs);
        progressbar_accepted_job = (ProgressBar) findViewById(R.id.progressbar_accepted_job);
        accepted_text_accpetedjobs = (TextView) findViewById(R.id.accepted_text_accpetedjobs);
        enroute_text_accpetedjobs = (TextView) findViewById(R.id.enroute_text_accpetedjobs);
        inprogress_text_accpetedjobs = (TextView) findViewById(R.id.inprogress_text_accpetedjobs);
        completed_text_accpetedjobs = (TextView) findViewById(R.id.completed_text_accpetedjobs);
        layout_timer_accepted_jobs = (LinearLayout) findViewById(R.id.layout_timer_accepted_jobs);
        timer_accepted_jobs = (TextView) findViewById(R.id.timer_accepted_jobs);
        resume_pause_timer_accepted_jobs = (TextView) findViewById(R.id.resume_pause_timer_accepted_jobs);
        click_to_navigate_btn_accepted_job = (FrameLayout) findViewById(R.id.click_to_navigate_btn_accepted_job);
        back_btn_accepted_job = (ImageView) findViewById(R.id.back_btn_accepted_job);
        llMain = (LinearLayout) findViewById(R.id.llMain);
        llAccept = (LinearLayout) findViewById(R.id.llAccept);
        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        img3 = (ImageView) findViewById(R.id.img3);
        recyclerPrice = (RecyclerView) findViewById(R.id.recyclerPrice);
        imgArrow = (ImageView) findViewById(R.id.imgArrow);
        llJobInfo = (LinearLayout) findViewById(R.id.llJobInfo);
        llChatCall = (LinearLayout) findViewById(R.id.llChatCall);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTime = (TextView) findViewById(R.id.txtTime);
        txtAddress = (TextView) findViewById(R.id.txtAddress);
        txtJobDesc = (TextView) findViewById(R.id.txtJobDesc);
        txtJobConstrain = (TextView) findViewById(R.id.txtJobConstrain);
        btnLater = (Button) findViewById(R.id.btnLater);
        btnAccept = (Button) findViewById(R.id.btnAccept);
        img = (CircleImageView) findViewById(R.id.img);
        imgHelp = (ImageView) findViewById(R.id.imgHelp);
        btnCancel = (TextView) findViewById(R.id.btnCancel);
        llExpand = (LinearLayout) findViewById(R.id.llExpand);
        llInception = findViewById(R.id.llInception);
        llQuote = findViewById(R.id.llQuote);
        txtInception = findViewById(R.id.txtInception);
        txtInceptionDesc = findViewById(R.id.txtInceptionDesc);
        txtQuote = findViewById(R.id.txtQuote);
        txtQuoteDesc = findViewById(R.id.txtQuoteDesc);
        // An empty tag marks the back button as a plain back button; the in-progress paths change
        // it to home.
        back_btn_accepted_job.setTag("");
        // Clears the static flag that a completed job on an earlier opening may have left set.
        isFromAccept = false;
    }

    /**
     * Sent automatically after a details load while the preferences still hold a customer phone.
     * The success popup clears those contact fields, so it runs once per saved contact. Like every
     * request builder here, it calls MyVolley.init before getResponse and shows the progress
     * dialog, which the reply callbacks dismiss.
     */
    void sendJobLinkToCustomer() {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle inputbundle = new Bundle();
        inputbundle.putString("vendor_id", logindetails.getString("id",""));
        inputbundle.putString("job_id", logindetails.getString("job_id",""));
        inputbundle.putString("customer_email", logindetails.getString("customer_email",""));
        inputbundle.putString("customer_phone", logindetails.getString("customer_phone",""));
        inputbundle.putString("send_via", "");
        MyVolley.init(this);
        ShowProgressDilog(this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.servicepro.example/api/VendorApi/doSendJobLink",
                SEND_JOB_LINK, this, inputbundle, false,logindetails.getString("access_token",""));
    }

    /**
     * Sent from the job link popup. It identifies the customer by the customer_id that the details
     * reply saved, not by email and phone.
     */
    void sendLink(){
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle inputbundle = new Bundle();
        inputbundle.putString("vendor_id", logindetails.getString("id",""));
        inputbundle.putString("job_id", logindetails.getString("job_id",""));
        inputbundle.putString("customer_id", logindetails.getString("customer_id",""));
        ShowProgressDilog(this);
        MyVolley.init(this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.servicepro.example/api/VendorApi/doSendJobLink",
                SEND_JOB_LINK, this, inputbundle, false,logindetails.getString("access_token",""));
    }

    /**
     * Fetches the full job details. Their success handler sets nearly all of this screen's state.
     */
    void getJobDetails() {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle inputbundle = new Bundle();

        inputbundle.putString("vendor_id", logindetails.getString("id",""));
        inputbundle.putString("job_id", logindetails.getString("job_id",""));
        // job_type is Constant.JOB_TYPE, the same value onCreate uses to choose between the panels
        // and the details reply uses to decide whether to fill the accept panel.
        inputbundle.putString("job_type", Constant.JOB_TYPE);
        ShowProgressDilog(this);

        MyVolley.init(this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.servicepro.example/api/VendorApi/getJobDetailsById",
                GET_JOBDETAILS_BYID, this, inputbundle, false,logindetails.getString("access_token",""));
    }

    /**
     * The reply opens AllJobs on success, or shows the server's message in a toast.
     */
    void doCancelJob() {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle inputbundle = new Bundle();
        inputbundle.putString("vendor_id", logindetails.getString("id",""));
        inputbundle.putString("job_id", logindetails.getString("job_id",""));
        ShowProgressDilog(this);
        MyVolley.init(this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.servicepro.example/api/VendorApi/" +
                        "doCancelJob", DO_CANCEL_JOB, this, inputbundle, false,
                logindetails.getString("access_token", ""));
    }

    /**
     * Each status request below posts the vendor id, job id and job type with the access token.
     * Each is answered in SuccessResponse under its own request type, and that branch moves the
     * stage label on. This one is reached by the ACCEPT click or by a successful reschedule.
     */
    void jobStatusChangeToAccepted() {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle inputbundle = new Bundle();
        inputbundle.putString("vendor_id", logindetails.getString("id",""));
        inputbundle.putString("job_id", logindetails.getString("job_id",""));
        inputbundle.putString("job_type", Constant.JOB_TYPE);
        ShowProgressDilog(this);
        MyVolley.init(this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.servicepro.example/api/VendorApi/doAcceptTheJob",
                ACCEPT_JOB, this, inputbundle, false,logindetails.getString("access_token",""));
    }

    /**
     * Moves an accepted job to en route. The reply shows START JOB, hides rescheduling and reveals
     * the navigate button.
     */
    void jobStatusChangeToEnroute() {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle inputbundle = new Bundle();
        inputbundle.putString("vendor_id", logindetails.getString("id",""));
        inputbundle.putString("job_id", logindetails.getString("job_id",""));
        inputbundle.putString("job_type", Constant.JOB_TYPE);
        ShowProgressDilog(this);
        MyVolley.init(this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.servicepro.example/api/VendorApi/doEnrouteTheJob",
                ENROUTE_JOB, this, inputbundle, false,logindetails.getString("access_token",""));
    }

    /**
     * Starts the job. The reply sets the stage label to COMPLETE JOB, which also makes the system
     * back key do nothing, and it starts or restores the job timer.
     */
    void jobStatusChangeToInProgress() {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle inputbundle = new Bundle();
        inputbundle.putString("vendor_id", logindetails.getString("id",""));
        inputbundle.putString("job_id", logindetails.getString("job_id",""));
        inputbundle.putString("job_type", Constant.JOB_TYPE);
        ShowProgressDilog(this);
        MyVolley.init(this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.servicepro.example/api/VendorApi/doStartTheJob",
                IN_PROGRESS, this, inputbundle, false,logindetails.getString("access_token",""));
    }

    void jobStatusChangeToDone() {
        // Sends one completion request for each timer entry whose id matches the current job, with
        // the label text and the raw millisecond total. If no entry matches, no request is sent.
        for(int i=0;i<Constant.jobTimerVos.size();i++){
            if(Constant.jobTimerVos.get(i).getJobId().equalsIgnoreCase(logindetails.getString("job_id",""))){
                JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
                Bundle inputbundle = new Bundle();
                inputbundle.putString("vendor_id", logindetails.getString("id",""));
                inputbundle.putString("job_id", logindetails.getString("job_id",""));
                inputbundle.putString("completion_time_formatted", timer_accepted_jobs.getText().toString());
                inputbundle.putString("completion_time_miliseconds", String.valueOf(Constant.jobTimerVos.get(i).getTime()));
                inputbundle.putString("job_type", Constant.JOB_TYPE);
                ShowProgressDilog(this);
                MyVolley.init(this);
                jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.servicepro.example/api/VendorApi/doCompleteTheJob", JOB_DONE,
                        this, inputbundle, false,logindetails.getString("access_token",""));
            }
        }
    }

    /**
     * Reschedules the job to the picked slot. job_timing is the "time on date" label text that
     * onActivityResult has just set, and job_date_formatted is SelectTime.formattedDate.
     */
    void jobReschedule() {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle inputbundle = new Bundle();
        inputbundle.putString("vendor_id", logindetails.getString("id",""));
        inputbundle.putString("job_id", logindetails.getString("job_id",""));
        inputbundle.putString("job_timing", time_accepted_jobs.getText().toString());
        inputbundle.putString("job_date_formatted", SelectTime.formattedDate);
        inputbundle.putString("job_type", Constant.JOB_TYPE);
        ShowProgressDilog(this);
        MyVolley.init(this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.servicepro.example/api/VendorApi/doReschedulingJob",
                RESCHEDULE_JOB, this, inputbundle, false,logindetails.getString("access_token",""));
    }

    /**
     * show() runs before setContentView, so the dialog has built its own layout before the custom
     * layout replaces it. The transparent window background leaves only that layout visible, and
     * the user cannot cancel the dialog.
     */
    void ShowProgressDilog(Context context) {
        pDialog = new ProgressDialog(context);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }

    void DismissProgress() {
        // The null and showing checks make a reply that arrives with no dialog up, or a second
        // reply for the same dialog, do nothing.
        if (pDialog != null && pDialog.isShowing()){
            pDialog.dismiss();}
    }

    @Override
    public void ErrorResponse(VolleyError volleyError, int requestType) {
        DismissProgress();
        // Any failure dismisses the progress dialog. A failed job link request stays silent; any
        // other failure shows an alert chosen by its error class.
        if (requestType == SEND_JOB_LINK){

        }else{
            // Order matters: in Volley, NoConnectionError is a subclass of NetworkError, so it
            // must be tested before the general network branch. Error kinds not listed here show
            // nothing.
            if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                Constant.showErrorAlert(this, "Connection Timed Out");
            } else if (volleyError instanceof AuthFailureError) {
                Constant.showErrorAlert(this, "Authorization failure");
            } else if (volleyError instanceof ServerError) {
                Constant.showErrorAlert(this, "Please retry after some time");
            } else if (volleyError instanceof NetworkError) {
                Constant.showErrorAlert(this, "Network Error");
            }
        }
    }

    @Override
    public void SuccessResponse(JSONObject result, int requestType) {
        // The dialog is dismissed before any branch, so every reply releases the screen, even when
        // its parsing throws.
        DismissProgress();
        // A missing key makes getString or getInt throw a JSONException, which lands in the catch
        // at the end of this branch. The views already set stay set, and those after that key keep
        // their previous content.
        if (requestType == GET_JOBDETAILS_BYID) {
            System.out.println("Response for get job details by id ------- " + result.toString());
            try {
                if (result.getString("status").equalsIgnoreCase("success")) {
                    JSONObject jobdetailsobject = result.getJSONObject("data");
                    // Only blue jobs fill the accept panel: title, timing, address, description,
                    // constraint, map thumbnail and price list.
                    if(Constant.JOB_TYPE.equalsIgnoreCase("blue")){
                        txtTitle.setText(jobdetailsobject.getString("job_title"));
                        txtTime.setText(jobdetailsobject.getString("job_timing"));
                        txtAddress.setText(jobdetailsobject.getString("job_address"));
                        txtJobDesc.setText(jobdetailsobject.getString("job_description"));
                        txtJobConstrain.setText(jobdetailsobject.getString("timing_constraint"));
                        // Builds a static map image centred on the job's coordinates and loads it
                        // into the round image, with the earth drawable shown until it arrives.
                        String url = "https://maps.googleapis.com/maps/api/staticmap?size=200x200&zoom=14&visible="+
                                jobdetailsobject.getString("job_location_latitude")+","+jobdetailsobject.getString("job_location_longitude")+
                                "&key=YOUR_GOOGLE_MAPS_API_KEY";
                        Picasso.with(this).load(url).placeholder(R.drawable.earth).resize(100,100).centerCrop().into(img, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                Toast.makeText(AcceptedJob.this, "something went wrong while load image", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Tapping the thumbnail opens the map screen at the same coordinates. The
                        // listener keeps the reply object, and a missing coordinate shows a toast
                        // instead.
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Intent intent = new Intent(context, MapViewActivity.class);
                                    intent.putExtra("lat", jobdetailsobject.getString("job_location_latitude"));
                                    intent.putExtra("long", jobdetailsobject.getString("job_location_longitude"));
                                    startActivity(intent);
                                } catch (JSONException exc) {
                                    Toast.makeText(context, "No Location Available", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // Each service_rate element becomes a label and value row. The adapter is
                        // created only after the whole array is parsed, so one bad element stops
                        // the price list from appearing at all.
                        JSONArray jsonArray = jobdetailsobject.getJSONArray("service_rate");
                        ArrayList<JobsModel.ServiceRate> serviceRates = new ArrayList<>();
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            JobsModel.ServiceRate serviceRate = new JobsModel.ServiceRate();
                            serviceRate.setLabel(jsonObject.getString("label"));
                            serviceRate.setValue(jsonObject.getString("value"));
                            serviceRates.add(serviceRate);
                        }
                        PriceListAdapter adapter = new PriceListAdapter(serviceRates);
                        recyclerPrice.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                        recyclerPrice.setItemAnimator(new DefaultItemAnimator());
                        recyclerPrice.setAdapter(adapter);
                    }

                    // show_full_job_details sets the initial expanded state, and the arrow
                    // drawable is set to match, because the expand toggle reads the arrow to know
                    // the state.
                    if(jobdetailsobject.getInt("show_full_job_details") == 1){
                        llJobInfo.setVisibility(View.VISIBLE);
                        imgArrow.setBackground(getResources().getDrawable(R.drawable.up_arrow_cities));
                    }else{
                        llJobInfo.setVisibility(View.GONE);
                        imgArrow.setBackground(getResources().getDrawable(R.drawable.down_arrow_cities));
                    }

                    // An active inspection gives the panel its enabled look and stores the URL. An
                    // inactive one hides the panel and sets isInception to false, so taps open
                    // nothing.
                    if (jobdetailsobject.getInt("inspection_active") == 1) {
                        isInception = true;
                        llInception.setBackground(getResources().getDrawable(R.drawable.inception_enable));
                        txtInception.setTextColor(getResources().getColor(R.color.white));
                        txtInceptionDesc.setTextColor(getResources().getColor(R.color.white));
                        txtInceptionDesc.setText(jobdetailsobject.getString("inspection_text"));
                        inceptionUrl = jobdetailsobject.getString("inspection_url");
                    } else {
                        isInception = false;
                        llInception.setVisibility(View.GONE);
                        llInception.setBackground(getResources().getDrawable(R.drawable.inception_disable));
                        txtInception.setTextColor(getResources().getColor(R.color.black));
                        txtInceptionDesc.setTextColor(getResources().getColor(R.color.black));
                        txtInceptionDesc.setText(jobdetailsobject.getString("inspection_text"));
                    }

                    // Unlike the inspection panel, an active quote makes its panel visible
                    // explicitly. The description is hidden when quote_text is empty, and the try
                    // block hides it when the key is missing.
                    if (jobdetailsobject.getInt("quote_active") == 1) {
                        isQuote = true;
                        llQuote.setVisibility(View.VISIBLE);
                        llQuote.setBackground(getResources().getDrawable(R.drawable.inception_enable));
                        txtQuote.setTextColor(getResources().getColor(R.color.white));
                        txtQuoteDesc.setTextColor(getResources().getColor(R.color.white));
                        try{
                            txtQuoteDesc.setText(jobdetailsobject.getString("quote_text"));
                            txtQuoteDesc.setVisibility(View.VISIBLE);
                            if(jobdetailsobject.getString("quote_text").equals("")){
                                txtQuoteDesc.setVisibility(View.GONE);
                            }
                        }catch (Exception e){
                            txtQuoteDesc.setVisibility(View.GONE);
                        }

                        quoteUrl = jobdetailsobject.getString("quote_url");
                    } else {
                        isQuote = false;
                        llQuote.setVisibility(View.GONE);
                        llQuote.setBackground(getResources().getDrawable(R.drawable.inception_disable));
                        txtQuote.setTextColor(getResources().getColor(R.color.black));
                        txtQuoteDesc.setTextColor(getResources().getColor(R.color.black));
                        try{
                            txtQuoteDesc.setText(jobdetailsobject.getString("quote_text"));
                            txtQuoteDesc.setVisibility(View.VISIBLE);
                            if(jobdetailsobject.getString("quote_text").equals("")){
                                txtQuoteDesc.setVisibility(View.GONE);
                            }
                        }catch (Exception e){
                            txtQuoteDesc.setVisibility(View.GONE);
                        }
                    }

                    // Picasso shows the placeholder while loading and on error. The catch covers a
                    // missing customer_image key by loading the placeholder directly.
                    try {
                        Picasso.with(context).load(jobdetailsobject.getString("customer_image")).placeholder(R.drawable.user_placeholder).error(R.drawable.user_placeholder).resize(100, 100).centerCrop().into(customer_icon_accepted_job);
                    } catch (Exception e) {
                        Picasso.with(context).load(R.drawable.user_placeholder).resize(100, 100).centerCrop().into(customer_icon_accepted_job);
                    }

                    // destAddress keeps the bare address for the navigate link, while the
                    // displayed address is prefixed with the unit.
                    destAddress = jobdetailsobject.getString("job_address");
                    time_accepted_jobs.setText(jobdetailsobject.getString("job_timing"));
                    timing_constraints_accepted_jobs.setText(jobdetailsobject.getString("timing_constraint"));
                    job_details_accepted_jobs.setText(jobdetailsobject.getString("job_description"));
                    address_accepted_jobs.setText(jobdetailsobject.getString("job_unit")+" "+jobdetailsobject.getString("job_address"));
                    customer_name_accepted_jobs.setText(jobdetailsobject.getString("first_name") + " " + jobdetailsobject.getString("last_name"));
                    // Rebuilds the picker's slot statics from the timing text. Each of morning,
                    // afternoon, evening and night found in it is added to timeslots, and timeSlot
                    // keeps the last match in that order. Example: "Morning or Evening" gives
                    // timeslots [morning, evening] and timeSlot evening; a timing with none of
                    // them gives an empty list and an empty timeSlot.
                    SelectTime.timeslots.clear();
                    SelectTime.timeSlot = "";
                    if(jobdetailsobject.getString("job_timing").toLowerCase().contains("morning")){    SelectTime.timeSlot = "morning"; SelectTime.timeslots.add("morning");}
                    if(jobdetailsobject.getString("job_timing").toLowerCase().contains("afternoon")){   SelectTime.timeSlot = "afternoon"; SelectTime.timeslots.add("afternoon");}
                    if(jobdetailsobject.getString("job_timing").toLowerCase().contains("evening")){     SelectTime.timeSlot = "evening"; SelectTime.timeslots.add("evening");}
                    if(jobdetailsobject.getString("job_timing").toLowerCase().contains("night")){       SelectTime.timeSlot = "night"; SelectTime.timeslots.add("night");}
                    customer_phonenumber = jobdetailsobject.getString("phone");
                    // customer_id is saved for sendLink, which sends it with the job link request.
                    logindetails.edit().putString("customer_id", jobdetailsobject.getString("customer_id")).apply();
                    // imageList is cleared and then receives only the non-empty photo URLs, in the
                    // order one, two, three. An empty photo shows the no-image placeholder in both
                    // panels.
                    ZoomImageSliderActivity.imageList.clear();
                    if (!jobdetailsobject.getString("image_one").equalsIgnoreCase("")){
                        Picasso.with(this).load(jobdetailsobject.getString("image_one")).resize(100, 100).centerCrop().into(imageone_accepted_jobs);
                        Picasso.with(this).load(jobdetailsobject.getString("image_one")).resize(100, 100).centerCrop().into(img1);
                    ZoomImageSliderActivity.imageList.add(jobdetailsobject.getString("image_one"));
                    }else{
                        Picasso.with(this).load(R.drawable.no_image_placeholder).resize(100, 100).centerCrop().into(imageone_accepted_jobs);
                        Picasso.with(this).load(R.drawable.no_image_placeholder).resize(100, 100).centerCrop().into(img1);
                    }if(!jobdetailsobject.getString("image_two").equalsIgnoreCase("")){
                        Picasso.with(this).load(jobdetailsobject.getString("image_two")).resize(100, 100).centerCrop().into(imagetwo_accepted_jobs);
                        Picasso.with(this).load(jobdetailsobject.getString("image_two")).resize(100, 100).centerCrop().into(img2);
                    ZoomImageSliderActivity.imageList.add(jobdetailsobject.getString("image_two"));
                    }else{
                        Picasso.with(this).load(R.drawable.no_image_placeholder).resize(100, 100).centerCrop().into(imagetwo_accepted_jobs);
                        Picasso.with(this).load(R.drawable.no_image_placeholder).resize(100, 100).centerCrop().into(img2);
                    }if(!jobdetailsobject.getString("image_three").equalsIgnoreCase("")){
                        Picasso.with(this).load(jobdetailsobject.getString("image_three")).resize(100, 100).centerCrop().into(imagethree_accepted_jobs);
                        Picasso.with(this).load(jobdetailsobject.getString("image_three")).resize(100, 100).centerCrop().into(img3);
                    ZoomImageSliderActivity.imageList.add(jobdetailsobject.getString("image_three"));
                    }else{
                        Picasso.with(this).load(R.drawable.no_image_placeholder).resize(100, 100).centerCrop().into(imagethree_accepted_jobs);
                        Picasso.with(this).load(R.drawable.no_image_placeholder).resize(100, 100).centerCrop().into(img3);
                    }SelectTime.formattedDate = jobdetailsobject.getString("job_date");
                    customer_verified = jobdetailsobject.getString("customer_verified");
                    status = jobdetailsobject.getString("status");
                    // Chat and call start visible; only the requested stage hides them.
                    llChatCall.setVisibility(View.VISIBLE);
                    // A requested job gets progress 20 and an ACCEPT label. Select Time Slot
                    // appears only when the timing named a part of the day; checkTimeSlot keys on
                    // the same words and blocks ACCEPT until a slot is picked.
                    if (jobdetailsobject.getString("status").equalsIgnoreCase("requested")) {
                        llChatCall.setVisibility(View.GONE);
                        btnCancel.setVisibility(View.VISIBLE);
                        if(!SelectTime.timeSlot.equalsIgnoreCase("")){
                            reschedule_accepted_jobs.setText("Select Time Slot");
                            reschedule_accepted_jobs.setVisibility(View.VISIBLE);
                        }else{
                            reschedule_accepted_jobs.setVisibility(View.GONE);
                        }
                        progressbar_accepted_job.setProgress(20);
                        onmyway_btn_accepted_job.setText("ACCEPT");
                    } else
                    if (jobdetailsobject.getString("status").equalsIgnoreCase("accepted")) {
                        btnCancel.setVisibility(View.VISIBLE);
                        if (jobdetailsobject.getString("sub_status").equalsIgnoreCase("accepted")) {
                            progressbar_accepted_job.setProgress(40);
                            accepted_text_accpetedjobs.setTextColor(Color.parseColor("#00A825"));
                            onmyway_btn_accepted_job.setText("ON MY WAY");
                        } else
                        if(jobdetailsobject.getString("sub_status").equalsIgnoreCase("enroute")){
                            progressbar_accepted_job.setProgress(60);
                            accepted_text_accpetedjobs.setTextColor(Color.parseColor("#00A825"));
                            enroute_text_accpetedjobs.setTextColor(Color.parseColor("#00A825"));
                            onmyway_btn_accepted_job.setText("START JOB");
                            reschedule_accepted_jobs.setVisibility(View.INVISIBLE);
                            click_to_navigate_btn_accepted_job.setVisibility(View.VISIBLE);
                        }else
                            if(jobdetailsobject.getString("sub_status").equalsIgnoreCase("inprogress")){
                            progressbar_accepted_job.setProgress(80);
                            accepted_text_accpetedjobs.setTextColor(Color.parseColor("#00A825"));
                            enroute_text_accpetedjobs.setTextColor(Color.parseColor("#00A825"));
                            inprogress_text_accpetedjobs.setTextColor(Color.parseColor("#00A825"));
                            onmyway_btn_accepted_job.setText("COMPLETE JOB");
                                // In progress, the back button becomes a home button tagged home,
                                // so its click saves the timer state and goes to the dashboard.
                                back_btn_accepted_job.setImageDrawable(getResources().getDrawable(R.drawable.home));
                                back_btn_accepted_job.setTag("home");
                            reschedule_accepted_jobs.setVisibility(View.INVISIBLE);
                            layout_timer_accepted_jobs.setVisibility(View.VISIBLE);
                            click_to_navigate_btn_accepted_job.setVisibility(View.GONE);
                                // Restores the job's timer in one of three ways. An existing entry
                                // either resumes running or, when paused, shows its frozen total.
                                // If other entries exist but none for this job, a new running
                                // entry is built from the total saved in the preferences. If there
                                // are no entries at all, a new entry from that saved total is
                                // shown under a Resume label without starting the countdown.
                                boolean timerFound = false;
                                if(Constant.jobTimerVos.size()>0){
                                    for(int i=0;i<Constant.jobTimerVos.size();i++){
                                        if(Constant.jobTimerVos.get(i).getJobId().equalsIgnoreCase(logindetails.getString("job_id",""))){
                                            if(!Constant.jobTimerVos.get(i).isPaused()){
                                                resume_pause_timer_accepted_jobs.setText("Pause");
                                                timer.start();
                                            }else{
                                                resume_pause_timer_accepted_jobs.setText("Resume");
                                                timer_accepted_jobs.setText(Constant.formatMilliSecondsToTime(Constant.jobTimerVos.get(i).getTime()));
                                            }
                                            timerFound = true;
                                            break;
                                        }
                                    }
                                    if(!timerFound){
                                        resume_pause_timer_accepted_jobs.setText("Pause");
                                        JobTimerVo jobTimerVo = new JobTimerVo();
                                        jobTimerVo.setJobId(logindetails.getString("job_id",""));
                                        jobTimerVo.setBackTime(0);
                                        long time = 0;
                                        try {
                                            // The saved total is read under the job id key. A
                                            // missing value comes back as the default empty
                                            // string, its parse failure is caught, and the time
                                            // stays 0.
                                            time = Long.parseLong(logindetails.getString(logindetails.getString("job_id",""),""));
                                        }catch (Exception e){}
                                        jobTimerVo.setTime(time);
                                        Constant.jobTimerVos.add(jobTimerVo);
                                        timer_accepted_jobs.setText(Constant.formatMilliSecondsToTime(jobTimerVo.getTime()));
                                        timer.start();
                                    }
                                }else{
                                    resume_pause_timer_accepted_jobs.setText("Resume");
                                    JobTimerVo jobTimerVo = new JobTimerVo();
                                    jobTimerVo.setJobId(logindetails.getString("job_id",""));
                                    jobTimerVo.setBackTime(0);
                                    long time = 0;
                                    try {
                                        time = Long.parseLong(logindetails.getString(logindetails.getString("job_id",""),""));
                                    }catch (Exception e){}
                                    jobTimerVo.setTime(time);
                                    Constant.jobTimerVos.add(jobTimerVo);
                                    timer_accepted_jobs.setText(Constant.formatMilliSecondsToTime(jobTimerVo.getTime()));
                                }
                        }

                    } else
                    if (jobdetailsobject.getString("status").equalsIgnoreCase("completed")) {
                        // A completed job gets progress 100 and every stage label green. The
                        // button keeps the COMPLETE JOB label, which also makes onBackPressed
                        // ignore the back key.
                        btnCancel.setVisibility(View.GONE);
                        progressbar_accepted_job.setProgress(100);
                        accepted_text_accpetedjobs.setTextColor(Color.parseColor("#00A825"));
                        enroute_text_accpetedjobs.setTextColor(Color.parseColor("#00A825"));
                        inprogress_text_accpetedjobs.setTextColor(Color.parseColor("#00A825"));
                        completed_text_accpetedjobs.setTextColor(Color.parseColor("#00A825"));
                        onmyway_btn_accepted_job.setText("COMPLETE JOB");
                    }

                    // A customer phone still saved in the preferences triggers the automatic job
                    // link send. Its success popup clears that phone, so later loads skip this
                    // step.
                    if (!logindetails.getString("customer_phone","").equalsIgnoreCase("")){
                        sendJobLinkToCustomer();
                    }
                } else
                    {
                    // A non-success status shows the server's message, and OK leaves through
                    // onBackPressed.
                    new androidx.appcompat.app.AlertDialog.Builder(context)
                            .setTitle("Alert")
                            .setMessage(result.getString("message"))
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            })
                            .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if (requestType == ACCEPT_JOB) {
            // On success, the stage moves to accepted locally and the reschedule label becomes
            // Reschedule. Blue jobs also reload the details, so every view is redrawn from the
            // server's state.
            System.out.println("Status ACCEPT_JOB ------- " + result.toString());
            try {
                if (result.getString("status").equalsIgnoreCase("success")) {
                    reschedule_accepted_jobs.setText("Reschedule");
                    progressbar_accepted_job.setProgress(40);
                    accepted_text_accpetedjobs.setTextColor(Color.parseColor("#00A825"));
                    onmyway_btn_accepted_job.setText("ON MY WAY");
                    if(Constant.JOB_TYPE.equalsIgnoreCase("blue")){
                        getJobDetails();
                    }
                } else {
                Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_SHORT).show();
            }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if (requestType == ENROUTE_JOB) {
            System.out.println("Status enroute job ------- " + result.toString());
            try {
                // En route success moves to the START JOB stage. An exception while reading the
                // reply is dropped by the empty catch, so nothing is shown in that case.
                if (result.getString("status").equalsIgnoreCase("success")) {
                    progressbar_accepted_job.setProgress(60);
                    enroute_text_accpetedjobs.setTextColor(Color.parseColor("#00A825"));
                    onmyway_btn_accepted_job.setText("START JOB");
                    reschedule_accepted_jobs.setVisibility(View.INVISIBLE);
                    click_to_navigate_btn_accepted_job.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
        }else if (requestType == IN_PROGRESS) {
            // Start success moves the stage to COMPLETE JOB and switches the back button to home.
            System.out.println("Status inprogress job ------- " + result.toString());
            try {
                if (result.getString("status").equalsIgnoreCase("success")) {
                    progressbar_accepted_job.setProgress(80);
                    inprogress_text_accpetedjobs.setTextColor(Color.parseColor("#00A825"));
                    onmyway_btn_accepted_job.setText("COMPLETE JOB");
                    reschedule_accepted_jobs.setVisibility(View.INVISIBLE);
                    click_to_navigate_btn_accepted_job.setVisibility(View.GONE);

                    layout_timer_accepted_jobs.setVisibility(View.VISIBLE);
                    back_btn_accepted_job.setImageDrawable(getResources().getDrawable(R.drawable.home));
                    back_btn_accepted_job.setTag("home");
                    // Sets up the timer like the in-progress branch of the details reply, with one
                    // difference: when there are no entries at all, a fresh unpaused entry at 0 is
                    // added and the countdown starts.
                    boolean timerFound = false;
                    if(Constant.jobTimerVos.size()>0){
                        for(int i=0;i<Constant.jobTimerVos.size();i++){
                            if(Constant.jobTimerVos.get(i).getJobId().equalsIgnoreCase(logindetails.getString("job_id",""))){
                                if(!Constant.jobTimerVos.get(i).isPaused()){
                                    resume_pause_timer_accepted_jobs.setText("Pause");
                                    timer.start();
                                }else{
                                    resume_pause_timer_accepted_jobs.setText("Resume");
                                    timer_accepted_jobs.setText(Constant.formatMilliSecondsToTime(Constant.jobTimerVos.get(i).getTime()));
                                }
                                timerFound = true;
                                break;
                            }
                        }
                        if(!timerFound){
                            resume_pause_timer_accepted_jobs.setText("Pause");
                            JobTimerVo jobTimerVo = new JobTimerVo();
                            jobTimerVo.setJobId(logindetails.getString("job_id",""));
                            jobTimerVo.setBackTime(0);
                            long time = 0;
                            try {
                                time = Long.parseLong(logindetails.getString(logindetails.getString("job_id",""),""));
                            }catch (Exception e){}
                            jobTimerVo.setTime(time);
                            Constant.jobTimerVos.add(jobTimerVo);
                            timer_accepted_jobs.setText(Constant.formatMilliSecondsToTime(jobTimerVo.getTime()));
                            timer.start();
                        }
                    }else{
                        JobTimerVo jobTimerVo = new JobTimerVo();
                        jobTimerVo.setJobId(logindetails.getString("job_id",""));
                        jobTimerVo.setBackTime(0);
                        jobTimerVo.setTime(0);
                        jobTimerVo.setPaused(false);
                        Constant.jobTimerVos.add(jobTimerVo);
                       timer.start();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if (requestType == JOB_DONE) {
            System.out.println("Status job done ------- " + result.toString());
            try {
                if (result.getString("status").equalsIgnoreCase("success")) {
                    // Completion success copies the vendor id, job id and access token into the
                    // statics and stops ticking. For the matching entry, it hands the elapsed
                    // milliseconds to PaymentDetails through its static time field, then opens
                    // that screen and closes this one. Without a matching entry the screen stays
                    // open.
                    isFromAccept = true;
                    venderId = logindetails.getString("id", "");
                    jobId = logindetails.getString("job_id", "");
                    accessToken = logindetails.getString("access_token", "");
                    timer.cancel();
                    for(int i=0;i<Constant.jobTimerVos.size();i++){
                        if(Constant.jobTimerVos.get(i).getJobId().equalsIgnoreCase(logindetails.getString("job_id",""))){
                          PaymentDetails.time = Constant.jobTimerVos.get(i).getTime();
                            startActivity(new Intent(AcceptedJob.this, PaymentDetails.class));
                          finish();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e("error", e.toString());
            }
        } else if (requestType == SEND_JOB_LINK) {
            System.out.println("Send job link ------- " + result.toString());
            try {
                // A success reply to either job link request shows the confirmation popup, which
                // also clears the saved customer contact.
                if (result.getString("status").equalsIgnoreCase("success")) {
                    sendJobLinkSuccessPopup();
                } else {
                    Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        else if (requestType == RESCHEDULE_JOB) {
            // Only a successful reschedule goes on to the accept call with the new timing.
            System.out.println("Response for Reschedule job ------- ");
            // SelectTime.isCallApi is reset whatever the reply says, before its status is read.
            SelectTime.isCallApi = false;
            try {
                if (result.getString("status").equalsIgnoreCase("success")) {
                    jobStatusChangeToAccepted();
                } else {
                    Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (requestType == DO_CANCEL_JOB) {
            System.out.println("Status enroute job ------- " + result.toString());
            try {
                // A successful cancellation opens the job list and closes this screen.
                if (result.getString("status").equalsIgnoreCase("success")) {
                    startActivity(new Intent(AcceptedJob.this,AllJobs.class));
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * None of this screen's requests expects an array or raw text. So either reply form dismisses
     * the dialog and shows a retry alert; SuccessResponseRaw below does the same.
     */
    @Override
    public void SuccessResponseArray(JSONArray result, int requestType) {
        DismissProgress();
        Constant.showErrorAlert(this, "Please retry after some time");
    }

    @Override
    public void SuccessResponseRaw(String result, int requestType) {
        DismissProgress();
        Constant.showErrorAlert(this, "Please retry after some time");
    }

    /**
     * Returns true when the timing label contains morning, afternoon, evening or night, ignoring
     * case. After a pick, onActivityResult rewrites the label as "time on date", and the label
     * then no longer contains these words unless the picked time itself does.
     */
    boolean checkTimeSlot(){
        if(time_accepted_jobs.getText().toString().toLowerCase().contains("morning") || time_accepted_jobs.getText().toString().toLowerCase().contains("afternoon") ||
                time_accepted_jobs.getText().toString().toLowerCase().contains("evening")|| time_accepted_jobs.getText().toString().toLowerCase().contains("night")){
            return true;
        }
        return false;
    }

    /**
     * Returns the first of up to five geocoder matches. It returns null when the geocoder returns
     * null, when it returns an empty list (get(0) throws and the catch absorbs it), or when the
     * lookup throws.
     */
    public  LatLng getLocationFromAddress(String strAddress) {

        Geocoder coder = new Geocoder(this);
        List<Address> address;
        LatLng latLng = null;

        try {

            address = coder.getFromLocationName(strAddress, 5);
            if (address == null) {
                return null;
            }
            Address location = address.get(0);
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return latLng;
    }

    /**
     * Full-screen transparent popup for choosing email, message or both. Taps on the outer frame
     * dismiss it, while the inner layout's empty listener consumes taps so they do not reach the
     * frame. Send needs at least one choice selected.
     */
    public void sendJobLinkPopup() {
        FrameLayout popupContainer = (FrameLayout) findViewById(R.id.main_layout_send_job_link);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.popup_send_job_link, popupContainer);

        final FrameLayout mainlayout;
        LinearLayout sublayout;
        TextView email_send_job_link,message_send_job_link,sendbtn_send_job_link;

        mainlayout = (FrameLayout) popupView.findViewById(R.id.main_layout_send_job_link);
        sublayout = (LinearLayout) popupView.findViewById(R.id.sublayout_send_job_link);
        email_send_job_link = (TextView) popupView.findViewById(R.id.email_send_job_link);
        message_send_job_link = (TextView) popupView.findViewById(R.id.message_send_job_link);
        sendbtn_send_job_link = (TextView) popupView.findViewById(R.id.sendbtn_send_job_link);
        final PopupWindow popup = new PopupWindow(this);
        popup.setContentView(popupView);
        popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);

        mainlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        sublayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        });

        // Each option's selected state lives in its view tag as the string "true" or "false" and
        // is toggled together with its colours. The choices only gate the Send button; sendLink's
        // request does not include them.
        email_send_job_link.setTag("false");
        message_send_job_link.setTag("false");

        email_send_job_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (email_send_job_link.getTag().toString().equalsIgnoreCase("false")) {
                    email_send_job_link.setTag("true");
                    email_send_job_link.setBackground(getResources().getDrawable(R.drawable.black_bg_btn));
                    email_send_job_link.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    email_send_job_link.setTag("false");
                    email_send_job_link.setBackground(getResources().getDrawable(R.drawable.grey_bg_white_btn));
                    email_send_job_link.setTextColor(Color.parseColor("#000000"));
                }
            }
        });
        message_send_job_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message_send_job_link.getTag().toString().equalsIgnoreCase("false")) {
                    message_send_job_link.setTag("true");
                    message_send_job_link.setBackground(getResources().getDrawable(R.drawable.black_bg_btn));
                    message_send_job_link.setTextColor(Color.parseColor("#FFFFFF"));

                } else {
                    message_send_job_link.setTag("false");
                    message_send_job_link.setBackground(getResources().getDrawable(R.drawable.grey_bg_white_btn));
                    message_send_job_link.setTextColor(Color.parseColor("#000000"));
                }
            }
        });

        sendbtn_send_job_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             if (email_send_job_link.getTag().toString().equalsIgnoreCase("false") &&
                     message_send_job_link.getTag().toString().equalsIgnoreCase("false")){
                 Toast.makeText(AcceptedJob.this, "Please select an option", Toast.LENGTH_SHORT).show();
                 return;
             }else{
                 // The popup closes before the request starts, so the progress dialog appears over
                 // the screen itself.
                 popup.dismiss();
                 sendLink();
             }
            }
        });
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    /**
     * Confirms a sent job link. Dismissing works the same way as in the send popup: outer frame or
     * OK closes it, and the inner layout consumes taps.
     */
    public void sendJobLinkSuccessPopup() {
        FrameLayout popupContainer = (FrameLayout) findViewById(R.id.main_layout_send_job_link_success);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.popup_send_job_link_success, popupContainer);

        final FrameLayout mainlayout;
        LinearLayout sublayout;
        TextView okay_btn_send_job_link_success;

        mainlayout = (FrameLayout) popupView.findViewById(R.id.main_layout_send_job_link_success);
        sublayout = (LinearLayout) popupView.findViewById(R.id.sublayout_send_job_link_success);
        okay_btn_send_job_link_success = (TextView) popupView.findViewById(R.id.okay_btn_send_job_link_success);

        // Clearing the saved customer email and phone stops the automatic job link send after
        // later details loads.
        SharedPreferences.Editor editor = logindetails.edit();
        editor.putString("customer_email","");
        editor.putString("customer_phone","");
        editor.apply();

        final PopupWindow popup = new PopupWindow(this);
        popup.setContentView(popupView);
        popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);

        mainlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        sublayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        });

        okay_btn_send_job_link_success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    /**
     * Asks for a pause reason before pausing. Only the submit button pauses; tapping outside just
     * closes the popup and the timer keeps running. The resume/pause click passes an empty type,
     * so the dashboard jump at the end does not apply to that path.
     */
    public void pauseTimerPopup(final String type) {
        FrameLayout popupContainer = (FrameLayout) findViewById(R.id.main_layout_pause_reason);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.popup_pause_reason, popupContainer);

        final FrameLayout mainlayout;
        LinearLayout sublayout;
        TextView submit_btn_popup_reason;

        mainlayout = (FrameLayout) popupView.findViewById(R.id.main_layout_pause_reason);
        sublayout = (LinearLayout) popupView.findViewById(R.id.sublayout_pause_reason);
        submit_btn_popup_reason = (TextView) popupView.findViewById(R.id.submit_btn_popup_reason);

        final PopupWindow popup = new PopupWindow(this);
        popup.setContentView(popupView);
        popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);

        mainlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        sublayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        });

        submit_btn_popup_reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a matching entry, the submit marks it paused, clears backTime so no away
                // time is added later, stops ticking, saves the total, closes the popup and
                // returns. With an empty list there is nothing to pause, so a total of 0 is saved
                // for the job. A non-empty list without a match pauses nothing and leaves the
                // popup open.
                if(Constant.jobTimerVos.size()>0){
                    for(int i=0;i<Constant.jobTimerVos.size();i++){
                        if(Constant.jobTimerVos.get(i).getJobId().equalsIgnoreCase(logindetails.getString("job_id",""))){
                            Constant.jobTimerVos.get(i).setBackTime(0);
                            Constant.jobTimerVos.get(i).setPaused(true);
                            timer.cancel();
                            resume_pause_timer_accepted_jobs.setText("Resume");
                            SharedPreferences.Editor editor = logindetails.edit();
                            editor.putString(Constant.jobTimerVos.get(i).getJobId(),String.valueOf(Constant.jobTimerVos.get(i).getTime()));
                            editor.apply();
                            popup.dismiss();
                            return;
                        }
                    }
                }else{
                    SharedPreferences.Editor editor = logindetails.edit();
                    editor.putString(logindetails.getString("job_id",""),"0");
                    editor.apply();
                    popup.dismiss();
                }
                // Reached only when no entry was paused.
                if(!type.equalsIgnoreCase("")){
                    startActivity(new Intent(AcceptedJob.this, DashboardActivity.class));
                }
            }
        });
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the picker and settings results arrive here; permission results go to
        // onRequestPermissionsResult instead.
        switch (requestCode){
            // Location settings result: OK goes on to geocoding and navigation, while a cancel
            // closes this screen.
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.d(getLocalClassName(),"Success");
                        sendLatlong();
                        break;
                    case Activity.RESULT_CANCELED:
                        finish();
                        break;
                }
                break;
            case GET_TIME:
                // Any return from a picker, even a cancelled one, leaves the main panel showing.
                llMain.setVisibility(View.VISIBLE);
                llAccept.setVisibility(View.GONE);
                if(resultCode == Activity.RESULT_OK){
                    if(timeType.equalsIgnoreCase("SelectTime")){
                        // SelectTime's result counts only when both its time and its date statics
                        // are set. The label becomes "time on date", and time is cleared so that a
                        // later return without a new pick does not reschedule again. The
                        // reschedule's success then sends the accept request.
                        if(!SelectTime.time.equalsIgnoreCase("") && !SelectTime.dateglobal.equalsIgnoreCase("")){
                            time_accepted_jobs.setText(SelectTime.time+" on "+SelectTime.dateglobal);
                            SelectTime.time="";
                            jobReschedule();
                        }
                    }else{
                        if(!SelectTime1.time.equalsIgnoreCase("") && !SelectTime1.dateglobal.equalsIgnoreCase("")){
                            // SelectTime1 also supplies formattedDate. It is copied into
                            // SelectTime so that jobReschedule sends it and the ON MY WAY check
                            // compares with it.
                            SelectTime.formattedDate = SelectTime1.formattedDate;
                            time_accepted_jobs.setText(SelectTime1.time+" on "+SelectTime1.dateglobal);
                            SelectTime1.time="";
                            jobReschedule();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The system back key does nothing while the stage label reads COMPLETE JOB, which is the
     * label for both the in-progress and completed stages. Otherwise it leaves like the plain back
     * button, opening the job list first when CREATEJOBFLAG is set.
     */
    @Override
    public void onBackPressed() {
        if(!onmyway_btn_accepted_job.getText().toString().equalsIgnoreCase("COMPLETE JOB")){
            if(Constant.CREATEJOBFLAG){
                Constant.JOBS_FLAG = "accepted";
                startActivity(new Intent(this, AllJobs.class));
                finish();
            }else{
                finish();
            }
        }
    }
}
