/*
 * Shows the amount to pay for the current job and sends the user on to cash, card or split
 * payment. The shared "paymentdetails" preferences hold total_amount. The cash and card choices
 * read it when tapped, copy it into static fields of CashPayment and CardDetails, and clear their
 * isSplitON flags before starting them. When isPartialPayment is set, onCreate first posts the
 * vendor and job ids to the job-payment endpoint. On success the returned due_amount overwrites
 * total_amount and is shown; otherwise the screen closes with the server's message. Network
 * replies arrive through the IJSONParseListener callbacks, and each callback first dismisses the
 * progress dialog.
 */
package app.tellero.Activity.Payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
 * Chooses how the bill in the paymentdetails preferences is paid: all by cash, all by card, or
 * split in parts. For a partly paid job the amount still due is fetched first and becomes the
 * total to pay.
 */
public class PaymentOptions extends AppCompatActivity implements IJSONParseListener {
    /**
     * Set by DoneJobsFragment for a "partial_paid" job; read once here and cleared.
     */
    public static boolean isPartialPayment;

    ImageView back_btn_payment_options;
    TextView amount_payment_options;
    RelativeLayout layout_cash_payment_options, layout_card_payment_options, layout_split_payment_options;
    SharedPreferences paymentdetails, logindetails;
    ProgressDialog pDialog;
    /**
     * Request code passed to getResponse and compared in SuccessResponse to pick the reply's
     * handler.
     */
    int GET_JOB_PAYMENT = 701;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_options);
        initView();
        if (isPartialPayment) {
            // The static flag is cleared before the request, so a later opening shows the stored
            // total unless the caller sets the flag again.
            isPartialPayment = false;
            getDueAmount();
        } else {
            // If the key is absent, the label shows just "$".
            showAmount();
        }

        layout_cash_payment_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSplitON is static and outlives screens, so it is reset here. The amount is
                // read at tap time, so a due amount fetched after onCreate is the one charged.
                CashPayment.isSplitON = false;
                CashPayment.cash_amount = paymentdetails.getString("total_amount", "");
                startActivity(new Intent(PaymentOptions.this, CashPayment.class));
            }
        });
        layout_card_payment_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same rule applies to the card path: a full, non-split payment of the current
                // total_amount.
                CardDetails.isSplitON = false;
                CardDetails.amount_to_be_paid = paymentdetails.getString("total_amount", "");
                startActivity(new Intent(PaymentOptions.this, CardDetails.class));
            }
        });
        layout_split_payment_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PaymentOptions.this, SplitAmount.class));
            }
        });
        back_btn_payment_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    void initView() {
        paymentdetails = getSharedPreferences("paymentdetails", MODE_PRIVATE);
        logindetails = getSharedPreferences("logindetails", MODE_PRIVATE);
        back_btn_payment_options = findViewById(R.id.back_btn_payment_options);
        amount_payment_options = findViewById(R.id.amount_payment_options);
        layout_cash_payment_options = findViewById(R.id.layout_cash_payment_options);
        layout_card_payment_options = findViewById(R.id.layout_card_payment_options);
        layout_split_payment_options = findViewById(R.id.layout_split_payment_options);
    }

    /**
     * Reads the preference on every call, so calling it after SuccessResponse stores due_amount
     * refreshes the label.
     */
    void showAmount() {
        amount_payment_options.setText("$" + paymentdetails.getString("total_amount", ""));
    }

    /**
     * The job's stored payments, with the amount still due.
     */
    void getDueAmount() {
        // The request carries vendor_id and job_id from logindetails and sends the stored access
        // token with it. The reply comes back tagged GET_JOB_PAYMENT.
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle bundle = new Bundle();
        bundle.putString("vendor_id", logindetails.getString("id", ""));
        bundle.putString("job_id", logindetails.getString("job_id", ""));
        ShowProgressDilog(this);
        MyVolley.init(this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.example/api/VendorApi/getJobPayment", GET_JOB_PAYMENT, this, bundle, false, logindetails.getString("access_token", ""));
    }

    void ShowProgressDilog(Context context) {
        // show is called first so the dialog builds its standard content, which setContentView
        // then replaces with the custom layout. The dialog cannot be cancelled, so only
        // DismissProgress closes it.
        pDialog = new ProgressDialog(context);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }

    void DismissProgress() {
        // The guard means a callback that arrives when no dialog is open does nothing.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public void ErrorResponse(VolleyError error, int RequestType) {
        DismissProgress();
        // Order matters: in Volley NoConnectionError is a kind of NetworkError, so it is caught
        // here with timeouts, and the last branch gets only other network failures. Error types
        // not listed show no alert.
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
    public void SuccessResponse(JSONObject response, int RequestType) {
        DismissProgress();
        // Only GET_JOB_PAYMENT is handled; any other request code is ignored once the dialog
        // closes.
        if (RequestType == GET_JOB_PAYMENT) {
            try {
                System.out.println("Response for GET_JOB_PAYMENT -------- " + response.toString());
                if (response.getString("status").equalsIgnoreCase("success")) {
                    SharedPreferences.Editor editor = paymentdetails.edit();
                    // The server's due_amount replaces the full total, so the cash and card
                    // buttons then charge only that figure.
                    editor.putString("total_amount", response.getJSONObject("data").getString("due_amount"));
                    editor.apply();
                    showAmount();
                } else {
                    Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();
                    // A non-success status shows the server's message and closes the screen, so no
                    // payment starts without a due amount.
                    finish();
                }
            } catch (Exception e) {
                // A missing status, data or due_amount key lands here. total_amount stays
                // unchanged, and the label is never filled.
                e.printStackTrace();
                Constant.showErrorAlert(this, "Please retry after some time");
            }
        }
    }

    @Override
    public void SuccessResponseArray(JSONArray response, int RequestType) {
        // This screen expects a JSON object, so an array or raw reply is treated as a failure.
        DismissProgress();
        Constant.showErrorAlert(this, "Please retry after some time");
    }

    @Override
    public void SuccessResponseRaw(String response, int RequestType) {
        DismissProgress();
        Constant.showErrorAlert(this, "Please retry after some time");
    }
}
