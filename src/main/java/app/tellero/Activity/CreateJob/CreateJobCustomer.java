/*
 * Screen where a vendor gets a job link for a customer, sends it by email or phone, or goes on to
 * create a job directly. On open it asks the server for the vendor's job link and shows it. Each
 * request goes through JSONRequestResponse with a request code and this activity as listener. The
 * matching callback first closes the progress dialog, then branches on that code. The
 * "logindetails" preferences supply the vendor id and access token, and they cache the vendor
 * profile, which is fetched when "personalinfo" is still empty. Each input field's tag is "" or
 * "error", and both the validators and the focus listener read it to choose the border.
 */
package app.tellero.Activity.CreateJob;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.tellero.Activity.Others.ProfileWebView;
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
 * Network results come back through the IJSONParseListener callbacks below, and the same focus
 * listener serves both input fields.
 */
public class CreateJobCustomer extends AppCompatActivity implements IJSONParseListener, View.OnFocusChangeListener {
    /**
     * Holds only the most recently created dialog, and DismissProgress closes only that one.
     */
    ProgressDialog pDialog;
    /**
     * Read for "id" and "access_token" on every request and written with the cached profile
     * sections.
     */
    SharedPreferences logindetails;
    TextView job_link_create_job_customers, send_link_email_create_job_customer, send_link_phone_create_job_customer, create_job_btn_create_job_customer, req_fld_phone_create_job_customer, req_fld_email_create_job_customer;
    EditText phone_create_job_customer, email_create_job_customer;
    ImageView back_btn_createjob_customer;
    TextView share, info_share, info_send, info_ownjob;
    /**
     * Each request carries one of these codes, and the callbacks get it back to tell which request
     * answered, so the codes must stay distinct.
     */
    int GET_JOBLINK_FOR_CUSTOMER = 101, SEND_JOBLINK_TO_CUSTOMER = 102, PROFILE = 909;

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context lets Calligraphy apply its fonts to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_job_customer);
        // initView must come before the request, because getJobLinkforCustomer reads logindetails,
        // which initView loads, and the listeners below use the views it looks up.
        initView();
        getJobLinkforCustomer();
        create_job_btn_create_job_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared SelectTime1.formattedDate is cleared so the new job starts with no
                // date picked.
                SelectTime1.formattedDate = "";
                startActivity(new Intent(CreateJobCustomer.this, CreateJobDetails.class));
            }
        });
        send_link_email_create_job_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the field for the chosen channel is validated, and a failed check leaves
                // its red error state on screen and sends nothing.
                if (validationcheckforEmail()) {
                    sendJobLinkToCustomer("email");
                }
            }
        });
        send_link_phone_create_job_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validationcheckforPhone()) {
                    sendJobLinkToCustomer("phone");
                }
            }
        });
        email_create_job_customer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Validating on every change makes the error label and border follow the text as
                // it is typed.
                validationcheckforEmail();
            }
        });
        phone_create_job_customer.addTextChangedListener(new TextWatcher() {
            // Set in onTextChanged to the number of characters the last edit added and read in
            // afterTextChanged, so zero marks a deletion.
            int count;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.count = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keep the "+1" country prefix in front of typed digits
                if (s.toString().startsWith("+1") || count == 0) {
                    if (s.toString().length() == 1) {
                        s.append("1");
                    }
                } else {
                    s.insert(0, "+1");
                }
                validationcheckforPhone();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateJobCustomer.this, ProfileWebView.class);
                startActivity(intent);
            }
        });
        back_btn_createjob_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        info_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three info icons each show a cancelable dialog with fixed text, and OK just
                // cancels it.
                AlertDialog.Builder builder = new AlertDialog.Builder(CreateJobCustomer.this);
                builder.setMessage("This option enables your customer to send you the job details through the job link you send to them.");
                builder.setCancelable(true);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        info_ownjob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CreateJobCustomer.this);
                builder.setMessage("When you want to schedule a job use this option.");
                builder.setCancelable(true);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        info_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CreateJobCustomer.this);
                builder.setMessage("You can share your online booking profile in social media clicking on this button.");
                builder.setCancelable(true);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    void initView() {
        // Loaded here so every later request can read the vendor id and token.
        logindetails = getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        job_link_create_job_customers = findViewById(R.id.job_link_create_job_customers);
        send_link_email_create_job_customer = findViewById(R.id.send_link_email_create_job_customer);
        send_link_phone_create_job_customer = findViewById(R.id.send_link_phone_create_job_customer);
        create_job_btn_create_job_customer = findViewById(R.id.create_job_btn_create_job_customer);
        req_fld_phone_create_job_customer = findViewById(R.id.req_fld_phone_create_job_customer);
        req_fld_email_create_job_customer = findViewById(R.id.req_fld_email_create_job_customer);
        email_create_job_customer = findViewById(R.id.email_create_job_customer);
        phone_create_job_customer = findViewById(R.id.phone_create_job_customer);
        back_btn_createjob_customer = findViewById(R.id.back_btn_createjob_customer);
        share = findViewById(R.id.share);
        info_send = findViewById(R.id.info_send);
        info_ownjob = findViewById(R.id.info_ownjob);
        info_share = findViewById(R.id.info_share);
        // Tags start as "" so the fields count as error-free. onFocusChange calls
        // getTag().toString(), so a tag must be set before either field gets focus.
        email_create_job_customer.setTag("");
        phone_create_job_customer.setTag("");

        email_create_job_customer.setOnFocusChangeListener(this);
        phone_create_job_customer.setOnFocusChangeListener(this);
    }

    /**
     * Posts the vendor id with the access token under the PROFILE code. SuccessResponse then
     * caches the profile sections in logindetails.
     */
    private void getProfileInfo() {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle params = new Bundle();
        params.putString("vendor_id", logindetails.getString("id",""));
        // Volley is initialised before each request, and the blocking dialog is shown until a
        // callback dismisses it.
        MyVolley.init(this);
        ShowProgressDilog(this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.vendor-app.example/app/VendorApi/getVendorProfile", PROFILE, this, params, false,logindetails.getString("access_token",""));

    }

    /**
     * Returns true only when the text is non-empty and Constant.isValidEmail accepts it. On
     * failure it sets the tag to "error", which keeps the red border through later focus changes.
     * Text of only spaces is not empty here, so it is left to isValidEmail.
     */
    boolean validationcheckforEmail() {
        boolean flag;
        if (email_create_job_customer.getText().toString().equalsIgnoreCase("")) {
            email_create_job_customer.setBackground(getResources().getDrawable(R.drawable.white_bg_red_border_drawable));
            req_fld_email_create_job_customer.setText("Required Field");
            req_fld_email_create_job_customer.setVisibility(View.VISIBLE);
            email_create_job_customer.setTag("error");
            flag = false;
        } else if (!Constant.isValidEmail(email_create_job_customer.getText().toString())) {
            email_create_job_customer.setBackground(getResources().getDrawable(R.drawable.white_bg_red_border_drawable));
            req_fld_email_create_job_customer.setText("Invalid Email");
            req_fld_email_create_job_customer.setVisibility(View.VISIBLE);
            email_create_job_customer.setTag("error");
            flag = false;
        } else {
            req_fld_email_create_job_customer.setVisibility(View.GONE);
            email_create_job_customer.setBackground(getResources().getDrawable(R.drawable.create_account_white_bg_grey_border));
            email_create_job_customer.setTag("");
            flag = true;
        }
        return flag;
    }

    boolean validationcheckforPhone() {
        boolean flag;
        // The empty case yields "Required Field"; for the minimum-length case below, "+1" plus 10
        // digits is 12 characters.
        if (phone_create_job_customer.getText().toString().equalsIgnoreCase("")) {
            req_fld_phone_create_job_customer.setVisibility(View.VISIBLE);
            req_fld_phone_create_job_customer.setText("Required Field");
            phone_create_job_customer.setBackground(getResources().getDrawable(R.drawable.white_bg_red_border_drawable));
            phone_create_job_customer.setTag("error");
            flag = false;
        } else if (phone_create_job_customer.getText().toString().length() > 0 && phone_create_job_customer.getText().toString().length()<12) {
            req_fld_phone_create_job_customer.setVisibility(View.VISIBLE);
            req_fld_phone_create_job_customer.setText("Please enter minimum 10 digits");
            phone_create_job_customer.setBackground(getResources().getDrawable(R.drawable.white_bg_red_border_drawable));
            phone_create_job_customer.setTag("error");
            flag = false;
        } else {
            req_fld_phone_create_job_customer.setVisibility(View.GONE);
            phone_create_job_customer.setBackground(getResources().getDrawable(R.drawable.create_account_white_bg_grey_border));
            phone_create_job_customer.setTag("");
            flag = true;
        }
        return flag;
    }

    /**
     * sendvia is sent as given, either "email" or "phone", and the reply arrives under
     * SEND_JOBLINK_TO_CUSTOMER.
     */
    void sendJobLinkToCustomer(String sendvia) {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle params = new Bundle();
        params.putString("vendor_id", logindetails.getString("id",""));
        params.putString("job_id", "");
        // Both contact fields are sent whichever channel was chosen, even though only the chosen
        // one was validated. The empty phone case is checked first because substring(2) on an
        // empty string would throw.
        params.putString("customer_email", email_create_job_customer.getText().toString());
        // The phone number is sent without its "+1" prefix
        params.putString("customer_phone", phone_create_job_customer.getText().toString().equalsIgnoreCase("")?"":phone_create_job_customer.getText().toString().substring(2, phone_create_job_customer.getText().toString().length()));
        params.putString("send_via", sendvia);
        MyVolley.init(this);
        ShowProgressDilog(this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.vendor-app.example/app/VendorApi/doSendJobLink", SEND_JOBLINK_TO_CUSTOMER, this, params, false, logindetails.getString("access_token",""));

    }

    /**
     * Runs once from onCreate, and its reply fills job_link_create_job_customers.
     */
    void getJobLinkforCustomer() {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle params = new Bundle();
        params.putString("vendor_id", logindetails.getString("id",""));
        MyVolley.init(this);
        ShowProgressDilog(this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.vendor-app.example/app/VendorApi/getTheJobLink", GET_JOBLINK_FOR_CUSTOMER, this, params, false, logindetails.getString("access_token",""));

    }

    void ShowProgressDilog(Context context) {
        // A new dialog replaces the field's reference each time, so a request should close the old
        // one first.
        pDialog = new ProgressDialog(context);
        // show() comes before setContentView because showing a ProgressDialog for the first time
        // builds its own layout, which would replace a layout set earlier.
        pDialog.show();
        // Not cancelable, so only DismissProgress closes it once a callback arrives; the
        // transparent window leaves only the custom layout visible.
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }

    void DismissProgress() {
        // The checks make the call harmless when no dialog exists or when it is already closed.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public void ErrorResponse(VolleyError error, int RequestCode) {
        // The dialog is closed before the possible profile request, which opens its own dialog.
        DismissProgress();
        // The profile is fetched whenever "personalinfo" is not cached yet, even after a failed
        // request, but not again after the profile request itself failed.
        if (RequestCode != PROFILE && logindetails.getString("personalinfo", "").equalsIgnoreCase("")) {
            getProfileInfo();
        }
        // A failed job-link load shows no alert and leaves the link text as the layout set it.
        if (RequestCode == GET_JOBLINK_FOR_CUSTOMER) {

        } else {
            // NoConnectionError is a kind of NetworkError, and both give the same message. Volley
            // errors of other types, such as parse errors, show no alert at all.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                Constant.showErrorAlert(this, "No Internet Connection");
            } else if (error instanceof AuthFailureError) {
                Constant.showErrorAlert(this, "Authorization failure");
            } else if (error instanceof ServerError) {
                Constant.showErrorAlert(this, "Please retry after some time");
            } else if (error instanceof NetworkError) {
                Constant.showErrorAlert(this, "No Internet Connection");
            }
        }
    }

    @Override
    public void SuccessResponse(JSONObject response, int RequestCode) {
        // Every request code closes the dialog first, and each branch parses the reply's "status",
        // comparing it case-insensitively with "success".
        DismissProgress();
        if (RequestCode == GET_JOBLINK_FOR_CUSTOMER) {
            try {
                // The profile is fetched here, after the dialog was closed, only while nothing is
                // cached under "personalinfo".
                if (logindetails.getString("personalinfo", "").equalsIgnoreCase("")) {
                    getProfileInfo();
                }
                System.out.println("Response for Job link customer ---- " + response.toString());
                if (response.getString("status").equalsIgnoreCase("success")) {
                    job_link_create_job_customers.setText(response.getString("data"));
                } else {
                    // On any other status the server's "message" is shown. A missing key throws,
                    // and the exception is only printed.
                    Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (RequestCode == SEND_JOBLINK_TO_CUSTOMER) {
            try {
                System.out.println("Response for Job link customer ---- " + response.toString());
                if (response.getString("status").equalsIgnoreCase("success")) {
                    Toast.makeText(this, "Job link sent to customer successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (RequestCode == PROFILE) {
            System.out.println("Response for Vendor profile ---- " + response.optString("status"));
            try {
                // All five objects must be present. The first missing one throws before apply, so
                // none of the entries is saved, "personalinfo" stays empty, and the next job-link
                // load fetches the profile again.
                SharedPreferences.Editor editor = logindetails.edit();
                editor.putString("personalinfo", response.getJSONObject("personal_info").toString());
                editor.putString("companyInfo", response.getJSONObject("business_info").toString());
                editor.putString("serviceIDs", response.getJSONObject("service_info").toString());
                editor.putString("bank_data", response.getJSONObject("bank_info").toString());
                editor.putString("verifcationdetails", response.getJSONObject("document_info").toString());
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void SuccessResponseArray(JSONArray response, int RequestCode) {
        // A reply that is an array is treated as a failure for every request code.
        DismissProgress();
        Constant.showErrorAlert(this, "Please retry after some time");
        System.out.println("Response for Job link customer ---- " + response.toString());
    }

    @Override
    public void SuccessResponseRaw(String response, int RequestCode) {
        // A raw string reply is likewise treated as a failure whichever request it answers.
        DismissProgress();
        Constant.showErrorAlert(this, "Please retry after some time");
        System.out.println("Response for Job link customer ---- " + response.toString());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // The border changes only while the tag is "", yellow when focused and grey otherwise, so
        // a field marked "error" keeps its red border until it validates.
        if (v.getTag().toString().equalsIgnoreCase("")) {
            if (hasFocus) {
                v.setBackground(getResources().getDrawable(R.drawable.create_account_white_bg_yellow_border));
            } else {
                v.setBackground(getResources().getDrawable(R.drawable.create_account_white_bg_grey_border));
            }
        }
    }
}
