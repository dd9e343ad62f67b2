/*
 * Shows the vendor's bank payment details, refetched from the same vendor profile endpoint each
 * time the screen resumes. The request sends the stored vendor id and access token. A reply must
 * carry business_info, personal_info and bank_info. All three are cached in the logindetails
 * preferences under the same keys the company info screen uses, so either screen refreshes the
 * other's cached data. setAllData then fills the five text views from the cached bank JSON. A
 * progress dialog covers each request, and every listener callback closes it.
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

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class VendorPaymentDetails extends AppCompatActivity implements IJSONParseListener {
    ImageView back_btn_vendor_paymentdetails;
    TextView name_vendor_paymentdetails, address_vendor_paymentdetails, accnt_number_vendor_paymentdetails,
            inst_number_vendor_paymentdetails, transit_number_vendor_paymentdetails, edit_vendor_paymentdetails;
    LinearLayout overview_vendor_paymentdetails, jobs_vendor_paymentdetails, messages_vendor_paymentdetails,
            profile_vendor_paymentdetails;
    /**
     * Supplies id and access_token for the request and stores the bank_data, companyInfo and
     * personalinfo JSON strings.
     */
    SharedPreferences logindetails;
    /**
     * Holds only the latest dialog from ShowProgressDilog; DismissProgress acts on nothing else.
     */
    ProgressDialog pDialog;

    /**
     * Request code sent with getResponse; SuccessResponse acts only when the reply carries this
     * value.
     */
    int GET_PAYMENT_INFO = 911;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with CalligraphyContextWrapper so views inflated by this activity
        // use the wrapped context.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_payment_details);

        // Binds every view before the listeners below reference them; reversing the order would
        // throw on a null field.
        initView();
        back_btn_vendor_paymentdetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edit_vendor_paymentdetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VendorPaymentDetails.this, VendorPaymentDetailsEdit.class));
            }
        });

        overview_vendor_paymentdetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VendorPaymentDetails.this, DashboardActivity.class));
            }
        });

        jobs_vendor_paymentdetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VendorPaymentDetails.this, AllJobs.class));
            }
        });

        messages_vendor_paymentdetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VendorPaymentDetails.this, ChatMessages.class));
            }
        });
    }

    void initView() {
        logindetails =  getSharedPreferences("logindetails", MODE_PRIVATE);
        back_btn_vendor_paymentdetails = findViewById(R.id.back_btn_vendor_paymentdetails);
        name_vendor_paymentdetails = findViewById(R.id.name_vendor_paymentdetails);
        address_vendor_paymentdetails = findViewById(R.id.address_vendor_paymentdetails);
        accnt_number_vendor_paymentdetails = findViewById(R.id.accnt_number_vendor_paymentdetails);
        inst_number_vendor_paymentdetails = findViewById(R.id.inst_number_vendor_paymentdetails);
        transit_number_vendor_paymentdetails = findViewById(R.id.transit_number_vendor_paymentdetails);
        overview_vendor_paymentdetails = findViewById(R.id.overview_vendor_paymentdetails);
        jobs_vendor_paymentdetails = findViewById(R.id.jobs_vendor_paymentdetails);
        messages_vendor_paymentdetails = findViewById(R.id.messages_vendor_paymentdetails);
        profile_vendor_paymentdetails = findViewById(R.id.profile_vendor_paymentdetails);
        edit_vendor_paymentdetails = findViewById(R.id.edit_vendor_paymentdetails);
    }

    void getProfileInfo() {
        JSONRequestResponse user_request = new JSONRequestResponse(this);
        Bundle user_params = new Bundle();
        // An absent id or token becomes an empty string, so the request is still sent with blank
        // values.
        user_params.putString("vendor_id", logindetails.getString("id", ""));
        MyVolley.init(this);
        // The dialog goes up before the request so each callback has one to dismiss.
        ShowProgressDilog(this);
        user_request.getResponse(Request.Method.POST, "https://api.vendorportal.example/vms/VendorApi/getVendorProfile", GET_PAYMENT_INFO,this, user_params, false, logindetails.getString("access_token", ""));
    }

    void ShowProgressDilog(Context context){
        pDialog = new ProgressDialog(context);
        pDialog.show();
        // With cancel disabled, only DismissProgress can close it; the transparent background
        // leaves just the custom progress layout visible.
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }

    void DismissProgress(){
        // Guards against a callback arriving with no dialog created yet or one already closed.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    void setAllData() {
        try {
            // Renders from the cached bank_data string, not the live reply; if it does not parse
            // as a JSON object, no field is changed.
            JSONObject data = new JSONObject(logindetails.getString("bank_data", ""));
            // Fields are set in order, and getString throws on a missing key, so one absent key
            // leaves it and every later field unset.
            name_vendor_paymentdetails.setText(data.getString("name"));
            address_vendor_paymentdetails.setText(data.getString("address"));
            accnt_number_vendor_paymentdetails.setText(data.getString("account_number"));
            inst_number_vendor_paymentdetails.setText(data.getString("institution_number"));
            transit_number_vendor_paymentdetails.setText(data.getString("transit_number"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any dialog from an earlier visit before getProfileInfo replaces pDialog, then
        // refetches so changes saved in VendorPaymentDetailsEdit appear on return.
        DismissProgress();
        getProfileInfo();
    }

    @Override
    public void ErrorResponse(VolleyError volleyError, int request_code) {
        DismissProgress();
        // Timeout and no-connection errors are tested first, then authorization, server and other
        // network errors; any other error type closes the dialog without an alert.
        if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
            Constant.showErrorAlert(VendorPaymentDetails.this,"No Internet Connection");
        } else if (volleyError instanceof AuthFailureError) {
            Constant.showErrorAlert(VendorPaymentDetails.this,"Authorization failure");
        } else if (volleyError instanceof ServerError) {
            Constant.showErrorAlert(VendorPaymentDetails.this,"Please retry after some time");
        } else if (volleyError instanceof NetworkError) {
            Constant.showErrorAlert(VendorPaymentDetails.this,"No Internet Connection");
        }
    }

    @Override
    public void SuccessResponse(JSONObject response, int request_code) {
        DismissProgress();
        // A reply for another request code only closes the dialog.
        if (request_code == GET_PAYMENT_INFO){
            System.out.println("Response for Vendor profile ---- "+response.optString("status"));
            try {
                // All three objects are required; if any is missing, getJSONObject throws before
                // the editor opens, so no key is written.
                JSONObject business_info = response.getJSONObject("business_info");
                JSONObject personal_info = response.getJSONObject("personal_info");
                JSONObject bank_info = response.getJSONObject("bank_info");
                SharedPreferences.Editor editor = logindetails.edit();
                editor.putString("companyInfo", business_info.toString());
                editor.putString("personalinfo", personal_info.toString());
                editor.putString("bank_data", bank_info.toString());
                // apply makes the new strings visible in memory at once, so setAllData on the next
                // line reads the fresh bank_data.
                editor.apply();
                setAllData();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void SuccessResponseArray(JSONArray response, int request_code) {
        // An array reply does not match what this screen expects, so it is reported as a retry
        // message.
        DismissProgress();
        Constant.showErrorAlert(VendorPaymentDetails.this,"Please retry after some time");
    }

    @Override
    public void SuccessResponseRaw(String response, int request_code) {
        // A raw string reply is handled the same way, as a failure with a retry message.
        DismissProgress();
        Constant.showErrorAlert(VendorPaymentDetails.this,"Please retry after some time");
    }
}
