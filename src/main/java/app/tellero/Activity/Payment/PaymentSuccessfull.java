/*
 * Follows a completed payment: it lets the vendor send the job's invoice to the customer by email
 * or by phone, opens the rating screen, and leads back to the dashboard. The email and phone
 * fields are checked on every edit, and each validator returns a pass flag and also sets the
 * field's border, message and tag. That tag is state shared with onFocusChange, which changes a
 * border only while the field is not in error. A send button posts the invoice request only when
 * its own field passes, and the server's answer comes back through the IJSONParseListener
 * callbacks as a toast or an error alert.
 */
package app.tellero.Activity.Payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import app.tellero.Activity.JobProgress.JobRating;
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

public class PaymentSuccessfull extends AppCompatActivity implements View.OnFocusChangeListener, IJSONParseListener {

    TextView payment_successful,send_btn_email_payment_successfull,send_btn_phone_payment_successfull;
    ImageView back_btn_payment_successful;
    EditText email_payment_successfull,phone_payment_successfull;
    TextView req_fld_email_payument_successfull,req_fld_phone_payment_successfull;

    SharedPreferences logindetails;
    ProgressDialog pDialog;
    /**
     * Request code passed with the send call and checked in SuccessResponse.
     */
    int SEND_INVOICE_TO_CUSTOMER=999;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the layout's font settings apply to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_successfull);

        initView();

        payment_successful.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Go to rating screen
                Intent intent=new Intent(PaymentSuccessfull.this, JobRating.class);
                startActivity(intent);
            }
        });

        // Email send
        send_btn_email_payment_successfull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the email field is validated for an email send; the phone field's contents
                // are still posted as customer_phone.
                if (validationcheckforEmail())
                {
                    sendInvoiceToCustomer("email");
                }
            }
        });

        // Phone send
        send_btn_phone_payment_successfull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the phone field is validated here; the email field's text is posted too,
                // valid or not.
                if (validationcheckforPhone())
                {
                    sendInvoiceToCustomer("phone");
                }
            }
        });

        email_payment_successfull.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs the full check on every edit, so the error border and message appear or
                // clear while the user types.
                validationcheckforEmail();
            }
        });

        phone_payment_successfull.addTextChangedListener(new TextWatcher() {
            // Holds how many characters the last change inserted; onTextChanged's parameter of the
            // same name shadows it, hence this.count.
            int count;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                this.count=count;
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Adds the "+1" prefix only when characters were just inserted, so deleting never
                // brings it back. Typing "5" into an empty field gives count 1, and the text
                // becomes "+15". The insert fires this watcher again with text starting "+1", so
                // that nested pass changes nothing.
                if (!editable.toString().startsWith("+1") && count!=0)
                {
                    editable.insert(0,"+1");
                }
                else if (editable.toString().equals("+"))
                {
                    editable.append("1");
                }
                validationcheckforPhone();
            }
        });

        back_btn_payment_successful.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    void initView()
    {
        logindetails=getSharedPreferences("logindetails",MODE_PRIVATE);

        payment_successful=findViewById(R.id.payment_successful);
        back_btn_payment_successful=findViewById(R.id.back_btn_payment_successful);

        send_btn_email_payment_successfull=findViewById(R.id.send_btn_email_payment_successfull);
        send_btn_phone_payment_successfull=findViewById(R.id.send_btn_phone_payment_successfull);

        email_payment_successfull=findViewById(R.id.email_payment_successfull);
        phone_payment_successfull=findViewById(R.id.phone_payment_successfull);

        req_fld_email_payument_successfull=findViewById(R.id.req_fld_email_payument_successfull);
        req_fld_phone_payment_successfull=findViewById(R.id.req_fld_phone_payment_successfull);

        // Tags start as "", the no-error marker; onFocusChange calls getTag().toString(), which
        // would throw on a null tag.
        email_payment_successfull.setTag("");
        phone_payment_successfull.setTag("");

        // The activity handles focus for both fields, switching a border to yellow while focused
        // and to grey otherwise.
        email_payment_successfull.setOnFocusChangeListener(this);
        phone_payment_successfull.setOnFocusChangeListener(this);
    }

    /**
     * Returns true only for non-empty text that Constant.isValidEmail accepts; otherwise it shows
     * the red border and message and tags the field "error".
     */
    boolean validationcheckforEmail()
    {
        boolean returnPass=false;
        if (email_payment_successfull.getText().toString().equalsIgnoreCase(""))
        {
            email_payment_successfull.setBackground(getResources().getDrawable(R.drawable.white_bg_red_border_drawable));
            req_fld_email_payument_successfull.setText("Required Field");
            req_fld_email_payument_successfull.setVisibility(View.VISIBLE);
            email_payment_successfull.setTag("error");
        }
        else if (!Constant.isValidEmail(email_payment_successfull.getText().toString()))
        {
            email_payment_successfull.setBackground(getResources().getDrawable(R.drawable.white_bg_red_border_drawable));
            req_fld_email_payument_successfull.setText("Invalid Email");
            req_fld_email_payument_successfull.setVisibility(View.VISIBLE);
            email_payment_successfull.setTag("error");
        }
        else
        {
            req_fld_email_payument_successfull.setVisibility(View.GONE);
            email_payment_successfull.setBackground(getResources().getDrawable(R.drawable.create_account_white_bg_grey_border));
            email_payment_successfull.setTag("");
            returnPass=true;
        }
        return returnPass;
    }

    boolean validationcheckforPhone()
    {
        boolean returnPass=false;
        if (phone_payment_successfull.getText().toString().equalsIgnoreCase(""))
        {
            req_fld_phone_payment_successfull.setVisibility(View.VISIBLE);
            req_fld_phone_payment_successfull.setText("Required Field");
            phone_payment_successfull.setBackground(getResources().getDrawable(R.drawable.white_bg_red_border_drawable));
            phone_payment_successfull.setTag("error");
        }
        else if (phone_payment_successfull.getText().toString().length()>0 && phone_payment_successfull.getText().toString().length()<12)
        {
            req_fld_phone_payment_successfull.setVisibility(View.VISIBLE);
            req_fld_phone_payment_successfull.setText("Please enter minimum 10 digits");
            phone_payment_successfull.setBackground(getResources().getDrawable(R.drawable.white_bg_red_border_drawable));
            phone_payment_successfull.setTag("error");
        }
        else
        {
            req_fld_phone_payment_successfull.setVisibility(View.GONE);
            phone_payment_successfull.setBackground(getResources().getDrawable(R.drawable.create_account_white_bg_grey_border));
            phone_payment_successfull.setTag("");
            returnPass=true;
        }
        return returnPass;
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first; then the dashboard is started and this activity
        // finished, so back from here always opens the dashboard.
        super.onBackPressed();

        //go to vendor dashboard
        Intent i = new Intent(PaymentSuccessfull.this, DashboardActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only a field whose tag is "" gets a focus border; a field tagged "error" keeps its red
        // border until validation clears the tag.
        if (v.getTag().toString().equalsIgnoreCase(""))
        {
            if (hasFocus)
                v.setBackground(getResources().getDrawable(R.drawable.create_account_white_bg_yellow_border));
            else
                v.setBackground(getResources().getDrawable(R.drawable.create_account_white_bg_grey_border));
        }
    }

    // Send invoice to customer by email or phone
    void sendInvoiceToCustomer(String send_via)
    {
        JSONRequestResponse requestResponse=new JSONRequestResponse(this);

        Bundle bundle=new Bundle();
        bundle.putString("vendor_id",logindetails.getString("id",""));
        bundle.putString("job_id",logindetails.getString("job_id",""));
        // Both contact values are sent whatever the channel; sent_via tells the server which one
        // to use.
        bundle.putString("customer_email",email_payment_successfull.getText().toString());
        // substring(2) drops the first two characters, the "+1" the watcher inserts, so
        // "+15551234567" is sent as "5551234567"; an empty field sends "".
        bundle.putString("customer_phone",!phone_payment_successfull.getText().toString().equalsIgnoreCase("")?phone_payment_successfull.getText().toString().substring(2,phone_payment_successfull.getText().toString().length()):"");
        bundle.putString("sent_via",send_via);
        MyVolley.init(this);
        ShowProgressDilog(PaymentSuccessfull.this);

        requestResponse.getResponse(Request.Method.POST,"https://connect.example/api/VendorApi/sendInvoiceToCustomer", SEND_INVOICE_TO_CUSTOMER,this, bundle, false,logindetails.getString("access_token",""));
    }

    void ShowProgressDilog(Context context)
    {
        pDialog = new ProgressDialog(context);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }

    void DismissProgress()
    {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    //Get response from server
    @Override
    public void ErrorResponse(VolleyError error, int RequestType)
    {
        DismissProgress();
        // In Volley, NoConnectionError is a NetworkError subclass, so this branch must come before
        // the NetworkError one. Timeouts are also reported as no connection, and error types
        // outside these branches close the dialog silently.
        if (error instanceof TimeoutError || error instanceof NoConnectionError)
        {
            Constant.showErrorAlert(PaymentSuccessfull.this, "No Internet Connection");
        }
        else if (error instanceof AuthFailureError)
        {
            Constant.showErrorAlert(PaymentSuccessfull.this,"Authorization failure");
        }
        else if (error instanceof ServerError)
        {
            Constant.showErrorAlert(PaymentSuccessfull.this,"Please retry after some time") ;
        }
        else if (error instanceof NetworkError)
        {
            Constant.showErrorAlert(PaymentSuccessfull.this,"No Internet Connection") ;
        }
    }

    @Override
    public void SuccessResponse(JSONObject response, int RequestType)
    {
        DismissProgress();
        if (RequestType == SEND_INVOICE_TO_CUSTOMER)
        {
            try{
                System.out.println("Response for SEND_INVOICE_TO_CUSTOMER ---- "+response.toString());

                // A non-success status shows the server's message field; if that key is absent,
                // the lookup throws and the catch shows the retry alert.
                if (response.getString("status").equalsIgnoreCase("success"))
                    Toast.makeText(PaymentSuccessfull.this,"Invoice has been sent to customer successfully",Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(PaymentSuccessfull.this,response.getString("message"),Toast.LENGTH_SHORT).show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Constant.showErrorAlert(PaymentSuccessfull.this,"Please retry after some time");
            }
        }
    }

    @Override
    public void SuccessResponseArray(JSONArray response, int RequestType)
    {
        DismissProgress();
        // An array answer counts as a failure; the alert is shown before the response is logged.
        Constant.showErrorAlert(PaymentSuccessfull.this,"Please retry after some time");
        System.out.println("Response for Job link customer ---- "+response.toString());
    }

    @Override
    public void SuccessResponseRaw(String response, int RequestType) {
        DismissProgress();
        // A raw string answer is handled the same way as an array answer.
        Constant.showErrorAlert(PaymentSuccessfull.this,"Please retry after some time");
        System.out.println("Response for Job link customer ---- "+response);
    }
}
