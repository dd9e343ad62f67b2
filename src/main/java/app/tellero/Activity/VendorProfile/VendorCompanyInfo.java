/*
 * Shows the logged-in vendor's business details. Each time the screen resumes, it posts the stored
 * vendor id and access token to the vendor profile endpoint. It caches the reply's business_info
 * and personal_info objects in the logindetails preferences, then fills the text views and logo
 * from the cached business JSON. A progress dialog goes up before each request, and each listener
 * callback starts by closing it. The edit button and bottom bar only start other activities; the
 * back button finishes this one.
 */
package app.tellero.Activity.VendorProfile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.tellero.Activity.Chat.ChatMessages;
import app.tellero.Activity.JobProgress.AllJobs;
import app.tellero.Activity.VendorDetails.DashboardActivity;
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
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class VendorCompanyInfo extends AppCompatActivity implements IJSONParseListener {
    ImageView back_btn_vendor_companyinfo;
    TextView name_vendor_companyinfo, businessnumber_vendor_companyinfo, hstnumber_vendor_companyinfo,
            business_address_vendor_companyinfo, edit_vendor_companyinfo;
    CircleImageView profile_picture_vendor_companyinfo;
    LinearLayout overview_vendor_companyinfo, jobs_vendor_companyinfo, messages_vendor_companyinfo,
            profile_vendor_companyinfo;
    /**
     * Preferences file that supplies the vendor id and access token and also caches the profile
     * JSON that setAllData renders.
     */
    SharedPreferences logindetails;
    /**
     * Holds only the most recently created dialog, so DismissProgress can close only that one.
     */
    ProgressDialog pDialog;

    /**
     * Request code passed to getResponse and handed back to the listener; SuccessResponse ignores
     * replies carrying any other code.
     */
    int GET_COMPANY_INFO = 901;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with CalligraphyContextWrapper before the activity uses it, so
        // views inflated here go through that wrapper.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_company_info);
        // Views must be bound before the listeners below are attached, or each setOnClickListener
        // call would run on a null field.
        iniView();
        edit_vendor_companyinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VendorCompanyInfo.this,VendorCompanyInfoEdit.class));
            }
        });
        overview_vendor_companyinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VendorCompanyInfo.this, DashboardActivity.class));
            }
        });

        jobs_vendor_companyinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VendorCompanyInfo.this, AllJobs.class));
            }
        });

        messages_vendor_companyinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VendorCompanyInfo.this, ChatMessages.class));
            }
        });

        back_btn_vendor_companyinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    void iniView(){
        logindetails =  getSharedPreferences("logindetails", MODE_PRIVATE);
        back_btn_vendor_companyinfo = findViewById(R.id.back_btn_vendor_companyinfo);
        profile_picture_vendor_companyinfo = findViewById(R.id.profile_picture_vendor_companyinfo);
        name_vendor_companyinfo = findViewById(R.id.name_vendor_companyinfo);
        businessnumber_vendor_companyinfo = findViewById(R.id.businessnumber_vendor_companyinfo);
        hstnumber_vendor_companyinfo = findViewById(R.id.hstnumber_vendor_companyinfo);
        business_address_vendor_companyinfo = findViewById(R.id.business_address_vendor_companyinfo);
        edit_vendor_companyinfo = findViewById(R.id.edit_vendor_companyinfo);
        overview_vendor_companyinfo = findViewById(R.id.overview_vendor_companyinfo);
        jobs_vendor_companyinfo = findViewById(R.id.jobs_vendor_companyinfo);
        messages_vendor_companyinfo = findViewById(R.id.messages_vendor_companyinfo);
        profile_vendor_companyinfo = findViewById(R.id.profile_vendor_companyinfo);
    }

    void getProfileInfo() {
        JSONRequestResponse user_request = new JSONRequestResponse(VendorCompanyInfo.this);
        Bundle user_params = new Bundle();
        // A missing id or token falls back to an empty string rather than null, so the request is
        // still sent.
        user_params.putString("vendor_id", logindetails.getString("id", ""));
        MyVolley.init(this);
        // Shown before the request is issued; every listener callback begins with DismissProgress.
        ShowProgressDilog(this);
        user_request.getResponse(Request.Method.POST, "https://api.vendorportal.example/vms/VendorApi/getVendorProfile", GET_COMPANY_INFO,this, user_params, false, logindetails.getString("access_token", ""));
    }

    void ShowProgressDilog(Context context){
        pDialog = new ProgressDialog(context);
        pDialog.show();
        // Not cancellable, so back presses and outside touches leave it up and only
        // DismissProgress closes it; the transparent window lets the custom layout show without
        // the default frame.
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }

    void DismissProgress(){
        // The null check covers a callback arriving before any dialog exists, and isShowing avoids
        // a second dismiss.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    void setAllData() {
        try {
            // Reads the cached copy rather than the response, so it shows what SuccessResponse
            // last stored; text that does not parse as a JSON object leaves every field unchanged.
            JSONObject data = new JSONObject(logindetails.getString("companyInfo", ""));
            // getString throws on a missing key, which skips every later field and the logo.
            name_vendor_companyinfo.setText(data.getString("business_name"));
            businessnumber_vendor_companyinfo.setText(data.getString("business_number"));
            hstnumber_vendor_companyinfo.setText(data.getString("hst_number"));
            // Example: unit "4B", area "Main St", city "Springfield", province "ON", postal "K1A
            // 0B1" give "4B , Main St , Springfield , ON , K1A 0B1".
            business_address_vendor_companyinfo.setText(data.getString("unit") + " , " + data.getString("area")
                    + " , "+data.getString("city")+ " , "+ data.getString("province")+ " , "+ data.getString("postal"));
            try {
                // The picture is made visible before the logo check, so with no logo it still
                // shows whatever image the layout gave it.
                profile_picture_vendor_companyinfo.setVisibility(View.VISIBLE);
                if(!data.getString("company_logo").equalsIgnoreCase("") && !data.getString("company_logo").equals(null)) {
                    // Picasso loads the logo in the background, resizes it to 100 by 100 pixels
                    // and center-crops it into the circular view.
                    Picasso.with(VendorCompanyInfo.this).load(data.getString("company_logo")).resize(100, 100).centerCrop().into(profile_picture_vendor_companyinfo);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ErrorResponse(VolleyError volleyError, int request_code) {
        DismissProgress();
        // Checked in this order: timeout or no connection, then authorization, then server, then
        // any other network error. Other error types only close the dialog with no alert.
        if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
            Constant.showErrorAlert(VendorCompanyInfo.this,"No Internet Connection");
        } else if (volleyError instanceof AuthFailureError) {
            Constant.showErrorAlert(VendorCompanyInfo.this,"Authorization failure");
        } else if (volleyError instanceof ServerError) {
            Constant.showErrorAlert(VendorCompanyInfo.this,"Please retry after some time");
        } else if (volleyError instanceof NetworkError) {
            Constant.showErrorAlert(VendorCompanyInfo.this,"No Internet Connection");
        }
    }

    @Override
    public void SuccessResponse(JSONObject response, int request_code) {
        DismissProgress();
        // Replies for other request codes only close the dialog.
        if (request_code == GET_COMPANY_INFO){
            System.out.println("Response for Vendor profile ---- "+response.optString("status"));
            try {
                // Both objects must be present; getJSONObject throws if either is missing, and
                // then nothing is cached or shown.
                JSONObject business_info = response.getJSONObject("business_info");
                JSONObject personal_info = response.getJSONObject("personal_info");
                SharedPreferences.Editor editor = logindetails.edit();
                editor.putString("companyInfo", business_info.toString());
                editor.putString("personalinfo", personal_info.toString());
                // apply updates the in-memory preferences at once, so setAllData on the next line
                // reads the new values while the disk write finishes later.
                editor.apply();
                setAllData();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void SuccessResponseArray(JSONArray response, int request_code) {
        DismissProgress();
        // An array reply is not handled for this screen, so it is reported as a retry message.
        Constant.showErrorAlert(VendorCompanyInfo.this,"Please retry after some time");
    }

    @Override
    public void SuccessResponseRaw(String response, int request_code) {
        DismissProgress();
        // A raw string reply is likewise treated as a failure.
        Constant.showErrorAlert(VendorCompanyInfo.this,"Please retry after some time");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return, such as from VendorCompanyInfoEdit, so saved
        // edits are refetched; a dialog left from an earlier request is closed before pDialog is
        // replaced.
        DismissProgress();
        getProfileInfo();
    }
}
