/*
 * The create button runs all three field checks, and only when all pass does createJob build the
 * request. createJob shows a progress dialog and sends the request through JSONRequestResponse,
 * whose answers come back to the IJSONParseListener methods here. Each field's tag holds its
 * state, "" or "error": showError and clearError set it, and onFocusChange reads it so focus
 * coloring does not hide a red border. A "+1" prefix is added to the phone field as digits are
 * typed; validation counts it and the request strips it. A success answer saves the job id and
 * customer contacts in the logindetails preferences, sets shared Constant flags and moves on.
 */
package app.tellero.Activity.CreateJob;

import android.app.ProgressDialog;
import android.content.Context;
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

import app.tellero.Activity.JobProgress.AcceptedJob;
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
 * Last step of a job the vendor enters: the customer's contact details. The job fields come from
 * CreateJobDetails.jobdetails; the job is posted with its three photos and then opened in
 * AcceptedJob.
 */
public class CreateJobCustomerDetails extends AppCompatActivity implements IJSONParseListener, View.OnFocusChangeListener {
    ProgressDialog pDialog;
    SharedPreferences logindetails;
    ImageView back_btn_create_job_customer_details;
    EditText name_create_job_customer_details, email_create_job_customer_details, phone_create_job_customer_details;
    TextView req_fld_name_create_job_customer_details, req_fld_email_create_job_customer_details, req_fld_phone_create_job_customer_details,
            create_job_btn_create_job_customer_details;
    /**
     * This request code goes out with the request and is checked in SuccessResponse to pick this
     * request's answer.
     */
    int CREATE_JOB = 101;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_job_customer_details);
        initView();
        create_job_btn_create_job_customer_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three checks run so that every empty or wrong field shows its message.
                boolean name = validationcheckforName();
                boolean email = validationcheckforEmail();
                boolean phone = validationcheckforPhone();
                if (name && email && phone) {
                    createJob();
                }
            }
        });
        back_btn_create_job_customer_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        phone_create_job_customer_details.addTextChangedListener(new TextWatcher() {
            // Holds the number of characters just inserted, saved by onTextChanged. A value of 0
            // means the edit only deleted text.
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
                // Keep the "+1" country prefix in front of typed digits, as CreateJobCustomer does
                if (s.toString().startsWith("+1") || count == 0) {
                    if (s.toString().length() == 1) {
                        s.append("1");
                    }
                } else {
                    s.insert(0, "+1");
                }
                // Validating on every change shows or clears the phone message while the user
                // types.
                validationcheckforPhone();
            }
        });
    }

    void initView() {
        logindetails = getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        back_btn_create_job_customer_details = findViewById(R.id.back_btn_create_job_customer_details);
        name_create_job_customer_details = findViewById(R.id.name_create_job_customer_details);
        email_create_job_customer_details = findViewById(R.id.email_create_job_customer_details);
        phone_create_job_customer_details = findViewById(R.id.phone_create_job_customer_details);
        req_fld_name_create_job_customer_details = findViewById(R.id.req_fld_name_create_job_customer_details);
        req_fld_email_create_job_customer_details = findViewById(R.id.req_fld_email_create_job_customer_details);
        req_fld_phone_create_job_customer_details = findViewById(R.id.req_fld_phone_create_job_customer_details);
        create_job_btn_create_job_customer_details = findViewById(R.id.create_job_btn_create_job_customer_details);
        // Every field starts with an empty-string tag. onFocusChange calls getTag().toString(),
        // which would throw on a null tag.
        name_create_job_customer_details.setTag("");
        email_create_job_customer_details.setTag("");
        phone_create_job_customer_details.setTag("");
        name_create_job_customer_details.setOnFocusChangeListener(this);
        email_create_job_customer_details.setOnFocusChangeListener(this);
        phone_create_job_customer_details.setOnFocusChangeListener(this);
    }

    boolean validationcheckforName() {
        // The name is trimmed, so a name made only of spaces counts as empty.
        if (name_create_job_customer_details.getText().toString().trim().equalsIgnoreCase("")) {
            showError(name_create_job_customer_details, req_fld_name_create_job_customer_details, "Required Field");
            return false;
        }
        clearError(name_create_job_customer_details, req_fld_name_create_job_customer_details);
        return true;
    }

    boolean validationcheckforEmail() {
        // "Required Field" is checked before the format, so each field shows one message at a
        // time.
        if (email_create_job_customer_details.getText().toString().equalsIgnoreCase("")) {
            showError(email_create_job_customer_details, req_fld_email_create_job_customer_details, "Required Field");
            return false;
        } else if (!Constant.isValidEmail(email_create_job_customer_details.getText().toString())) {
            showError(email_create_job_customer_details, req_fld_email_create_job_customer_details, "Invalid Email");
            return false;
        }
        clearError(email_create_job_customer_details, req_fld_email_create_job_customer_details);
        return true;
    }

    /**
     * At least 12 characters, counting the "+1" prefix.
     */
    boolean validationcheckforPhone() {
        if (phone_create_job_customer_details.getText().toString().equalsIgnoreCase("")) {
            showError(phone_create_job_customer_details, req_fld_phone_create_job_customer_details, "Required Field");
            return false;
        } else if (phone_create_job_customer_details.getText().toString().length() < 12) {
            showError(phone_create_job_customer_details, req_fld_phone_create_job_customer_details, "Please enter minimum 10 digits");
            return false;
        }
        clearError(phone_create_job_customer_details, req_fld_phone_create_job_customer_details);
        return true;
    }

    void showError(EditText field, TextView label, String message) {
        // The "error" tag makes onFocusChange leave this red border in place until clearError
        // resets it.
        field.setBackground(getResources().getDrawable(R.drawable.white_bg_red_border_drawable));
        label.setText(message);
        label.setVisibility(View.VISIBLE);
        field.setTag("error");
    }

    /**
     * Restores the grey border and the empty tag so focus coloring applies to the field again.
     */
    void clearError(EditText field, TextView label) {
        label.setVisibility(View.GONE);
        field.setBackground(getResources().getDrawable(R.drawable.create_account_white_bg_grey_border));
        field.setTag("");
    }

    /**
     * Posts the job with its three photos; an absent photo is sent as "" and left out of the
     * request. The phone is sent without its "+1" prefix.
     */
    void createJob() {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle params = new Bundle();
        params.putString("vendor_id", logindetails.getString("id", ""));
        params.putString("job_description", jobDetail("job_Desc"));
        params.putString("job_address", jobDetail("job_address"));
        params.putString("job_unit", jobDetail("job_unit"));
        params.putString("job_date", jobDetail("formatted_date"));
        params.putString("job_time", jobDetail("time"));
        params.putString("timing_const", jobDetail("timing_const"));
        params.putString("customer_name", name_create_job_customer_details.getText().toString().trim());
        params.putString("customer_email", email_create_job_customer_details.getText().toString());
        // substring(2) drops the "+1". Validation has already required at least 12 characters, so
        // "+15551234567" sends "5551234567".
        params.putString("customer_phone", phone_create_job_customer_details.getText().toString().substring(2));
        jsonRequestResponse.setFile("image_one", jobDetail("imgpathone"), "image_two", jobDetail("imgpathtwo"), "image_three", jobDetail("imgpaththree"), 3);
        MyVolley.init(this);
        ShowProgressDilog(this);
        // The saved access token goes with the request. The answer arrives in one of the
        // IJSONParseListener methods below, with CREATE_JOB as its code.
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.vendor-app.example/app/VendorApi/doCreateJob", CREATE_JOB, this, params, false, logindetails.getString("access_token", ""));
    }

    String jobDetail(String key) {
        // A key the earlier step never set yields an empty string instead of a
        // NullPointerException from toString.
        Object value = CreateJobDetails.jobdetails.get(key);
        return value == null ? "" : value.toString();
    }

    void ShowProgressDilog(Context context) {
        // The dialog is shown before its layout is set so the custom layout replaces the built
        // content, and it cannot be cancelled by the user.
        pDialog = new ProgressDialog(context);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }

    void DismissProgress() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public void ErrorResponse(VolleyError error, int RequestCode) {
        DismissProgress();
        // Timeout and no-connection are tested before NetworkError, of which NoConnectionError is
        // a subclass. Any other VolleyError, such as ParseError, only closes the dialog, with no
        // message.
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

    /**
     * On success the new job is this vendor's white job. AcceptedJob reads the saved job id, and
     * sends the customer the job link because a phone is saved.
     */
    @Override
    public void SuccessResponse(JSONObject response, int RequestCode) {
        // The dialog is dismissed before parsing, so a malformed answer caught below leaves the
        // form usable but shows nothing.
        DismissProgress();
        if (RequestCode == CREATE_JOB) {
            try {
                System.out.println("Response for create job ---- " + response.toString());
                // Any status other than "success" keeps the user on the form and shows the
                // server's message.
                if (response.getString("status").equalsIgnoreCase("success")) {
                    SharedPreferences.Editor editor = logindetails.edit();
                    editor.putString("job_id", response.getJSONObject("data").getString("job_id"));
                    editor.putString("customer_email", email_create_job_customer_details.getText().toString());
                    // The saved phone is stripped of "+1" in the same way as the request's phone.
                    editor.putString("customer_phone", phone_create_job_customer_details.getText().toString().substring(2));
                    editor.apply();
                    // The static flags are set before the next screen starts, so they are in place
                    // as soon as it opens.
                    Constant.CREATEJOBFLAG = true;
                    Constant.JOB_TYPE = "white";
                    startActivity(new Intent(this, AcceptedJob.class));
                    // finish() takes the form off the back stack, so going back from AcceptedJob
                    // does not return here.
                    finish();
                } else {
                    Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void SuccessResponseArray(JSONArray response, int RequestCode) {
        // An array answer is not what this request expects, so it is handled like a server
        // failure.
        DismissProgress();
        Constant.showErrorAlert(this, "Please retry after some time");
    }

    @Override
    public void SuccessResponseRaw(String response, int RequestCode) {
        // A plain-text answer is handled the same way as an array answer.
        DismissProgress();
        Constant.showErrorAlert(this, "Please retry after some time");
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only fields without an error tag change color with focus: yellow while focused, grey
        // otherwise.
        if (v.getTag().toString().equalsIgnoreCase("")) {
            if (hasFocus) {
                v.setBackground(getResources().getDrawable(R.drawable.create_account_white_bg_yellow_border));
            } else {
                v.setBackground(getResources().getDrawable(R.drawable.create_account_white_bg_grey_border));
            }
        }
    }
}
