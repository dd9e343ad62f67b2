/*
 * Asks the server for the vendor's profile when the screen opens, when the refresh button is
 * tapped and when refresh() runs, then shows the email, phone and admin flags from its
 * personal_info as Verified or Pending. Each request first puts up a non-cancelable progress
 * dialog, and every response callback takes it down before anything else. The saved login is
 * marked verified, and the whole task is replaced by the dashboard, only when a profile reply has
 * all three flags at "1"; otherwise the screen stays for another refresh.
 */
package app.tellero.Activity.VendorDetails;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.tellero.CallBack.EmailVerfiedCallBack;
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

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows which of the email, phone and admin verifications the server still has pending. Once all
 * three are done the saved login becomes complete and verified and the dashboard opens.
 */
public class UnverifiedDetails extends AppCompatActivity implements IJSONParseListener, EmailVerfiedCallBack {

    /**
     * The screen while it exists, so that an "email varified" push can make it reload.
     */
    public static UnverifiedDetails mActivity;

    TextView email_status_unverified, phone_status_unverified, admin_status_unverified, refresh_unverified;
    LinearLayout logout_layout_unverified;

    /**
     * Request code handed to getResponse and checked in SuccessResponse to tell the profile reply
     * from any other.
     */
    int PROFILE = 909;
    ProgressDialog pDialog;
    /**
     * Holds the id and access_token sent with every request, and receives the message and verified
     * flags written here.
     */
    SharedPreferences logindetails;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unverified_details);
        // Set before the first request, so a push that arrives while that load is running already
        // finds this screen.
        mActivity = this;
        logindetails = getSharedPreferences("logindetails", MODE_PRIVATE);
        // Opened only once the server holds every onboarding step, so a restart comes back here.
        logindetails.edit().putString("message", "complete").apply();
        email_status_unverified = findViewById(R.id.email_status_unverified);
        phone_status_unverified = findViewById(R.id.phone_status_unverified);
        admin_status_unverified = findViewById(R.id.admin_status_unverified);
        refresh_unverified = findViewById(R.id.refresh_unverified);
        logout_layout_unverified = findViewById(R.id.logout_layout_unverified);

        refresh_unverified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getProfileInfo();
            }
        });
        logout_layout_unverified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.showPopupLogout(UnverifiedDetails.this, logout_layout_unverified);
            }
        });
        // The first load starts as soon as the views are bound; its dialog blocks input until one
        // of the callbacks dismisses it.
        getProfileInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while it still points at this instance, so a newer screen that set itself
        // before this one was destroyed keeps its reference.
        if (mActivity == this) {
            mActivity = null;
        }
    }

    /**
     * Called from the messaging service's thread as well, so the reload is posted to the UI
     * thread.
     */
    @Override
    public void refresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getProfileInfo();
            }
        });
    }

    void getProfileInfo() {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle bundle = new Bundle();
        // A missing id or token becomes an empty string; the request is still sent.
        bundle.putString("vendor_id", logindetails.getString("id", ""));
        ShowProgressDilog(this);
        MyVolley.init(this);
        // Whatever comes back is delivered to this activity's ErrorResponse or one of its Success
        // methods, tagged with PROFILE.
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.vendorportal.example/app/VendorApi/getVendorProfile", PROFILE, this, bundle, false,
                logindetails.getString("access_token", ""));
    }

    void ShowProgressDilog(Context context) {
        // Any earlier dialog is closed first, so repeated refreshes don't leave stacked dialogs
        // behind the one replacing it.
        DismissProgress();
        pDialog = new ProgressDialog(context);
        pDialog.show();
        // Back can't close it; only DismissProgress does, which every callback calls.
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The custom layout is set after show(), because show runs the dialog's own onCreate,
        // which sets its default content and would replace a layout set earlier.
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }

    void DismissProgress() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Shows the flag's state and tells whether it is done ("1").
     */
    boolean showStatus(TextView view, String flag) {
        // Only the text "1" counts as done: optString gives "" for a missing key, so a missing,
        // "0" or "" flag shows Pending in red, while "1" shows Verified in green.
        boolean verified = flag.equalsIgnoreCase("1");
        view.setText(verified ? "Verified" : "Pending");
        view.setTextColor(verified ? Color.parseColor("#2E7D32") : Color.parseColor("#D32F2F"));
        return verified;
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        DismissProgress();
        // NoConnectionError is a kind of NetworkError in Volley, so it must be tested before the
        // NetworkError branch. Errors matching no branch, such as a parse error, only take the
        // dialog down.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Constant.showErrorAlert(this, "Connection Timed Out");
        } else if (error instanceof AuthFailureError) {
            Constant.showErrorAlert(this, "Authorization failure");
        } else if (error instanceof ServerError) {
            Constant.showErrorAlert(this, "Please retry after some time");
        } else if (error instanceof NetworkError) {
            Constant.showErrorAlert(this, "Network Error");
        }
    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {
        DismissProgress();
        if (requestCode == PROFILE) {
            try {
                // A reply without personal_info throws here; the catch below leaves the labels as
                // they were.
                JSONObject personal_info = response.getJSONObject("personal_info");
                // The three calls are separate statements, not one && chain, so every label is
                // updated even when an earlier flag is still pending.
                boolean email = showStatus(email_status_unverified, personal_info.optString("email_verified"));
                boolean phone = showStatus(phone_status_unverified, personal_info.optString("phone_verified"));
                boolean admin = showStatus(admin_status_unverified, personal_info.optString("admin_verified"));
                if (email && phone && admin) {
                    SharedPreferences.Editor editor = logindetails.edit();
                    editor.putString("message", "complete");
                    editor.putString("verified", "true");
                    editor.apply();
                    Intent intent = new Intent(this, DashboardActivity.class);
                    // Clearing the task means back from the dashboard can't return to this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void SuccessResponseArray(JSONArray response, int requestCode) {
        // An array or raw-text reply to the profile request is treated as a failed load.
        DismissProgress();
        Constant.showErrorAlert(this, "Please retry after some time");
    }

    @Override
    public void SuccessResponseRaw(String response, int requestCode) {
        DismissProgress();
        Constant.showErrorAlert(this, "Please retry after some time");
    }
}
