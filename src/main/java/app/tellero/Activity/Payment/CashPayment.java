/*
 * Submits a cash payment for the current job and sends the user on to the next screen based on the
 * server reply. Tapping continue calls payment, which builds the request from the login and
 * payment preference stores plus the static cash_amount. It then shows a blocking progress dialog
 * and posts the request, and the listener callbacks close that dialog and either report an error
 * or act on the result. On success, split mode subtracts the paid part from the stored total and
 * opens the split details screen, while a single payment saves the note and method and moves on to
 * signature capture.
 */
package app.tellero.Activity.Payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CashPayment extends AppCompatActivity implements IJSONParseListener {

    ImageView back_btn_cash_payment;
    EditText note_cash_payment;
    TextView continue_btn_cash_payment;
    SharedPreferences paymentdetails,logindetails;
    ProgressDialog pDialog;
    /**
     * Static, so the value is shared by every instance of this screen; it is sent as
     * amount_tobe_paid, shown in the success toast, and in split mode subtracted from the stored
     * total.
     */
    public static String cash_amount="0";
    /**
     * Static flag that SuccessResponse branches on to choose between the split path and the
     * signature path.
     */
    public static Boolean isSplitON=false;

    /**
     * Service code sent with the request and checked in SuccessResponse so that only the payment
     * reply is parsed there.
     */
    int PAYMENT_JOB=101;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_payment);

        initView();
        continue_btn_cash_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The note is read when the button is tapped; the same field is read again on
                // success, when it is saved for the non-split path.
                payment(note_cash_payment.getText().toString());
            }
        });

        note_cash_payment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Swaps the border drawable so the note field is highlighted while it has focus.
                if(hasFocus)
                {
                    v.setBackground(getResources().getDrawable(R.drawable.yellow_edittext_border_large));
                }
                else {

                    v.setBackground(getResources().getDrawable(R.drawable.large_edittext_bg));
                }
            }
        });

        back_btn_cash_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
    }

    /**
     * Must run after setContentView, because findViewById only finds views in the inflated layout;
     * the two preference handles are used later by payment and SuccessResponse.
     */
    void initView()
    {
        paymentdetails=getSharedPreferences("paymentdetails",MODE_PRIVATE);
        logindetails=getSharedPreferences("logindetails",MODE_PRIVATE);
        continue_btn_cash_payment=findViewById(R.id.continue_btn_cash_payment);
        note_cash_payment=findViewById(R.id.note_cash_payment);
        back_btn_cash_payment=findViewById(R.id.back_btn_cash_payment);
    }

    /**
     * Creates a new non-cancelable dialog on each call, so the user cannot dismiss it while the
     * request is running. The custom layout and transparent window background are applied after
     * show, replacing the default look, and every listener callback closes the dialog through
     * DismissProgress.
     */
    void ShowProgressDilog(Context context)
    {
        pDialog=new ProgressDialog(context);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);

    }

    /**
     * Checks for a dialog that was never created or is already closed, so each callback can call
     * this without conditions.
     */
    void DismissProgress()
    {
        if(pDialog!=null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Any key missing from the preference stores is sent as an empty string rather than left out.
     * The tax value is stored under the key tax but sent as tax_amount, and the token field is
     * sent blank for a cash payment.
     */
    void payment(String note)
    {
        JSONRequestResponse jsonRequestResponse=new JSONRequestResponse(this);
        Bundle params=new Bundle();
        params.putString("vendor_id",logindetails.getString("id",""));
        params.putString("job_id",logindetails.getString("job_id",""));
        params.putString("edited_duration_formatted",paymentdetails.getString("edited_duration_formatted",""));
        params.putString("edited_duration_miliseconds",paymentdetails.getString("edited_duration_miliseconds",""));
        params.putString("service_charge_type",paymentdetails.getString("service_charge_type",""));
        params.putString("service_charge_price",paymentdetails.getString("service_charge_price",""));
        params.putString("deduction_type",paymentdetails.getString("deduction_type",""));
        params.putString("deduction_price",paymentdetails.getString("deduction_price",""));
        params.putString("additional_note",paymentdetails.getString("additional_note",""));
        params.putString("total_amount",paymentdetails.getString("total_amount",""));
        params.putString("additional_item",paymentdetails.getString("additional_item",""));
        params.putString("service_amount",paymentdetails.getString("service_amount",""));
        params.putString("payment_method","cash");
        params.putString("amount_tobe_paid",cash_amount);
        params.putString("tax_amount",paymentdetails.getString("tax",""));
        params.putString("note",note);
        params.putString("stripe_token","");

        ShowProgressDilog(this);

        // Called right before the request is handed to JSONRequestResponse, which reports back
        // through the four listener methods below with PAYMENT_JOB as the service code; the saved
        // access token is passed along with the request.
        MyVolley.init(this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.vendorapp.example/api/VendorApi/doPaymentForTheJob", PAYMENT_JOB, this, params, false,logindetails.getString("access_token",""));
    }

    @Override
    public void ErrorResponse(VolleyError error, int ServiceCode) {
        DismissProgress();
        // Order matters here: in Volley, NoConnectionError is a subclass of NetworkError, so it
        // must be tested first to get the timeout message. An error of any other type only closes
        // the dialog and shows nothing.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {

            Constant.showErrorAlert(this,"Connection Timed Out");
        }
        else if (error instanceof AuthFailureError) {

            Constant.showErrorAlert(this,"Authorization failure");
        }
        else if (error instanceof ServerError) {

            Constant.showErrorAlert(this, "Please retry after some time");
        }
        else if (error instanceof NetworkError) {

            Constant.showErrorAlert(this,"Network Error");
        }
    }

    @Override
    public void SuccessResponse(JSONObject response, int ServiceCode) {

        DismissProgress();
        // The dialog is closed for any service code, but only the payment reply is parsed. A
        // missing status or message key throws a JSONException that the outer catch swallows,
        // leaving the user on this screen with no message.
        if(ServiceCode==PAYMENT_JOB)
        {
            try {

                System.out.println("Response for payment -------- "+response.toString());
                if(response.getString("status").equalsIgnoreCase("success"))
                {
                    Toast.makeText(this,"Amount "+cash_amount+" has been paid successfully",Toast.LENGTH_SHORT).show();

                    if(isSplitON)
                    {
                        // The counter is increased before the total is updated, so it still
                        // advances if that update fails.
                        SplitAmount.splitCounter++;

                        // Reduce the remaining total by the amount just paid
                        try {
                            // Example: a stored total of 100.00 and a cash_amount of 40 give a
                            // remaining 60.00. If the stored total is empty or not numeric,
                            // parseDouble throws, the total is left unchanged, and the flow still
                            // goes on to the split screen.
                            double totalAmount = Double.parseDouble(paymentdetails.getString("total_amount", ""));
                            double paidAmount = Double.parseDouble(cash_amount);
                            double remaining = totalAmount - paidAmount;
                            SharedPreferences.Editor editor = paymentdetails.edit();
                            // Locale.US keeps a dot as the decimal separator, so the next
                            // parseDouble of this stored value works whatever the device locale.
                            editor.putString("total_amount", String.format(Locale.US, "%.2f", remaining));
                            editor.apply();
                        }

                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        startActivity(new Intent(this,SplitPaymentDetails.class));
                        finish();
                    }

                    else {
                        // Saved for the signature screen that is started next; apply writes to
                        // disk in the background but updates the in-memory preferences at once.
                        SharedPreferences.Editor editor =paymentdetails.edit();
                        editor.putString("note",note_cash_payment.getText().toString());
                        editor.putString("payment_method","cash");
                        editor.apply();
                        startActivity(new Intent(this,Signature.class));
                        finish();
                    }
                }
                else{
                    // A non-success status keeps the user here and shows the server message; Ok
                    // only dismisses the dialog, so the user can tap continue again.
                    new AlertDialog.Builder(this)
                            .setMessage(response.getString("message"))
                            .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void SuccessResponseArray(JSONArray response, int ServiceCode) {
        // An array or raw-string reply is treated as a failed payment request.
        DismissProgress();
        Constant.showErrorAlert(this,"Please retry after some time");
    }

    @Override
    public void SuccessResponseRaw(String response, int ServiceCode) {
        DismissProgress();
        Constant.showErrorAlert(this,"Please retry after some time");
    }
}
