/*
 * Collects a card number, expiry and CVV, checks them on screen, turns them into a Stripe token
 * and posts that token with the stored job payment values to the server. On creation it first asks
 * the server for the Stripe publishable key and keeps it in a field that token creation later
 * reads. Each field's tag holds "" or "error", and the focus handler only restyles fields whose
 * tag is "". Both server replies come back through the same listener methods and are told apart by
 * request code. After a successful payment the split flag picks the next screen, and in split mode
 * the stored total is first reduced by the amount paid.
 */
package app.tellero.Activity.Payment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.tellero.CallBack.CardDetailslistner;
import app.tellero.NetworkOperation.IJSONParseListener;
import app.tellero.NetworkOperation.JSONRequestResponse;
import app.tellero.NetworkOperation.MyVolley;
import app.tellero.R;
import app.tellero.Utils.Constant;
import app.tellero.Utils.CreditCardExpiryTextWatcher;
import app.tellero.Utils.CreditCardFormattingTextWatcher;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CardDetails extends AppCompatActivity implements View.OnFocusChangeListener, CardDetailslistner, IJSONParseListener {

    EditText card_number_card_details, cvv_card_details, expiry_card_details;
    ImageView back_btn_card_details;
    TextView continue_card_details, req_fld_card_number_card_details, req_fld_expiry_date_card_details, req_fld_cvv_card_details;

    LinearLayout main_layout_card_details;

    /**
     * Set to true only by the full-form branch of checkvalidation, when all three field checks
     * pass; the continue handler reads it right after running that check.
     */
    boolean ischecked = false;

    //progress dilog
    ProgressDialog pDialog;

    SharedPreferences logindetails, paymentdetails;

    /**
     * Request codes passed with each server call and compared in SuccessResponse to tell the
     * payment reply from the key reply.
     */
    int PAYMENT_JOB = 2101, GET_STRIPE_CREDENTIALS = 3121;
    /**
     * Static, so the amount persists across instances and can be set from outside this activity;
     * it is sent as amount_tobe_paid, shown in the success dialog and subtracted from the stored
     * total in split mode.
     */
    public static String amount_to_be_paid = "0";
    /**
     * Chooses the screen shown after a successful payment: SplitPaymentDetails when true,
     * Signature otherwise.
     */
    public static Boolean isSplitON = false;

    /**
     * Filled from the GET_STRIPE_CREDENTIALS reply and read by DoStripePayment when building the
     * Stripe client.
     */
    String stripe_publishable_key = "";


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_details);

        // logindetails supplies id, job_id and access_token; paymentdetails supplies the job
        // amounts sent with the payment.
        logindetails = getSharedPreferences("logindetails", 0);
        paymentdetails = getSharedPreferences("paymentdetails", Context.MODE_PRIVATE);

        // Must run before the listeners below are attached, because it binds the views they use
        // and tags every EditText with "".
        initView();
        //get stripe publishable Key from server
        GetStripeCredentials();

        // Both watchers receive this activity as their CardDetailslistner.
        card_number_card_details.addTextChangedListener(new CreditCardFormattingTextWatcher(card_number_card_details, this));//Card No formating
        expiry_card_details.addTextChangedListener(new CreditCardExpiryTextWatcher(expiry_card_details, this));//Expiration Date formatting
        cvv_card_details.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each CVV edit re-checks only the CVV field by its current length.
                checkvalidation(editable.toString().length(), "cvv");
            }
        });

        continue_card_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the full-form check, which is what can set ischecked.
                checkvalidation(0, "");
                if (ischecked) {
                    // Removes spaces so only the digits go into the Stripe card.
                    String cardnumber = card_number_card_details.getText().toString().replace(" ", "");
                    int expirationMonth = 0;
                    try {
                        // Example: "08/27" becomes "0827", so the month is "08" = 8 and the year
                        // is "20" + "27" = 2027. With fewer than four digits, substring throws,
                        // the field is marked and the value stays 0.
                        expirationMonth = Integer.parseInt(expiry_card_details.getText().toString().replace("/", "").substring(0, 2));
                    } catch (Exception e) {
                        expiry_card_details.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
                        req_fld_expiry_date_card_details.setVisibility(View.VISIBLE);
                        req_fld_expiry_date_card_details.setText("Required valid expiry date");

                    }
                    int expirationYear = 0;
                    try {
                        expirationYear = Integer.parseInt("20" + expiry_card_details.getText().toString().replace("/", "").substring(2, 4));
                    } catch (Exception e) {
                        expiry_card_details.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
                        req_fld_expiry_date_card_details.setVisibility(View.VISIBLE);
                        req_fld_expiry_date_card_details.setText("Required valid expiry date");

                    }
                    String cvc = cvv_card_details.getText().toString();
                    // A zero month or year, from a failed parse or input such as "00", stops the
                    // payment attempt.
                    if (expirationMonth != 0 && expirationYear != 0) {
                        DoStripePayment(cardnumber.trim(), expirationMonth, expirationYear, cvc);
                    }
                }
            }
        });

        back_btn_card_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


    }

    void initView() {
        back_btn_card_details = (ImageView) findViewById(R.id.back_btn_card_details);
        card_number_card_details = (EditText) findViewById(R.id.card_number_card_details);
        expiry_card_details = (EditText) findViewById(R.id.expiry_card_details);
        cvv_card_details = (EditText) findViewById(R.id.cvv_card_details);
        continue_card_details = (TextView) findViewById(R.id.continue_card_details);

        req_fld_card_number_card_details = (TextView) findViewById(R.id.req_fld_card_number_card_details);
        req_fld_expiry_date_card_details = (TextView) findViewById(R.id.req_fld_expiry_date_card_details);
        req_fld_cvv_card_details = (TextView) findViewById(R.id.req_fld_cvv_card_details);

        main_layout_card_details = (LinearLayout) findViewById(R.id.main_layout_card_details);
        GetAllEditText(main_layout_card_details);
    }

    /**
     * Walks the view tree recursively. It attaches this activity as focus listener to each
     * EditText and clears its tag. found is only assigned from a recursive call, so it stays null
     * and every child is visited.
     */
    private EditText GetAllEditText(ViewGroup v) {
        EditText found = null;
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof EditText) {
                EditText editText = (EditText) child;
                editText.setOnFocusChangeListener(this);
                // An empty tag marks the field as not in error, which is what lets onFocusChange
                // restyle it.
                editText.setTag("");
            } else if (child instanceof ViewGroup) {
                found = GetAllEditText((ViewGroup) child);
                if (found != null)
                    break;
            }
        }
        return found;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Fields tagged "error" keep their error background through focus changes until check
        // clears the tag.
        if (view.getTag().toString().equalsIgnoreCase("")) {
            if (b) {
                // Expiry and CVV are the short fields, so they get the smaller drawables.
                if (view.getId() == R.id.expiry_card_details || view.getId() == R.id.cvv_card_details) {
                    view.setBackground(getResources().getDrawable(R.drawable.yellow_bg_drawable));
                } else {
                    view.setBackground(getResources().getDrawable(R.drawable.vector_edittext_yellow));
                }
            } else {
                if (view.getId() == R.id.expiry_card_details || view.getId() == R.id.cvv_card_details) {
                    view.setBackground(getResources().getDrawable(R.drawable.vector_edittext_small_length));
                } else {
                    view.setBackground(getResources().getDrawable(R.drawable.vector_edittext_amount_charged));
                }
            }
        }
    }

    @Override
    public void checkvalidation(int s, String tag) {
        // A non-empty tag checks one field with length s. An empty tag flags all three when all
        // are blank, and otherwise checks all three, so each blank field is marked.
        if (tag.equalsIgnoreCase("")) {
            if (card_number_card_details.getText().toString().equalsIgnoreCase("")
                    && expiry_card_details.getText().toString().equalsIgnoreCase("")
                    && cvv_card_details.getText().toString().equalsIgnoreCase("")) {
                card_number_card_details.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                card_number_card_details.setTag("error");
                req_fld_card_number_card_details.setVisibility(View.VISIBLE);
                req_fld_card_number_card_details.setText("Required Field");

                expiry_card_details.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                expiry_card_details.setTag("error");
                req_fld_expiry_date_card_details.setVisibility(View.VISIBLE);
                req_fld_expiry_date_card_details.setText("Required Field");

                cvv_card_details.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
                cvv_card_details.setTag("error");
                req_fld_cvv_card_details.setVisibility(View.VISIBLE);
                req_fld_cvv_card_details.setText("Required Field");
            } else {
                // Each result is stored separately before combining, so all three fields are
                // checked and styled even when an earlier one fails.
                boolean cardno_check = check(card_number_card_details.getText().toString().length(), "cardnumber");
                boolean expiry_check = check(expiry_card_details.getText().toString().length(), "expiry");
                boolean cvv_check = check(cvv_card_details.getText().toString().length(), "cvv");

                if (cardno_check && expiry_check && cvv_check) {
                    ischecked = true;
                }
            }
        } else {
            check(s, tag);
        }
    }

    /**
     * Validates one field by text length and styles it. It returns true only when the length
     * reaches the minimum: 19 for the card number, 5 for the expiry and 3 for the CVV. Length
     * counts the whole text, so 16 digits with three separating spaces gives 19. A tag matching
     * none of the three returns false and changes nothing.
     */
    boolean check(int s, String tag) {
        boolean boo = false;

        if (tag.equalsIgnoreCase("cardnumber")) {
            if (s == 0) {
                card_number_card_details.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                card_number_card_details.setTag("error");
                req_fld_card_number_card_details.setVisibility(View.VISIBLE);
                req_fld_card_number_card_details.setText("Required Field");
            } else if (s > 0 && s < 19) {
                card_number_card_details.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                card_number_card_details.setTag("error");
                req_fld_card_number_card_details.setVisibility(View.VISIBLE);
                req_fld_card_number_card_details.setText("Required valid card number");
            } else {
                // Clearing the tag lets focus changes restyle this field again.
                card_number_card_details.setTag("");
                card_number_card_details.setBackground(getResources().getDrawable(R.drawable.vector_edittext_amount_charged));
                req_fld_card_number_card_details.setVisibility(View.GONE);
                boo = true;
            }
        }
        if (tag.equalsIgnoreCase("expiry")) {
            if (s == 0) {
                expiry_card_details.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
                expiry_card_details.setTag("error");
                req_fld_expiry_date_card_details.setVisibility(View.VISIBLE);
                req_fld_expiry_date_card_details.setText("Required Field");
            } else if (s > 0 && s < 5) {
                expiry_card_details.setTag("error");
                expiry_card_details.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
                req_fld_expiry_date_card_details.setVisibility(View.VISIBLE);
                req_fld_expiry_date_card_details.setText("Required valid expiry date");
            } else {
                expiry_card_details.setTag("");
                expiry_card_details.setBackground(getResources().getDrawable(R.drawable.vector_edittext_small_length));
                req_fld_expiry_date_card_details.setVisibility(View.GONE);
                boo = true;
            }
        }
        if (tag.equalsIgnoreCase("cvv")) {
            if (s == 0) {
                cvv_card_details.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
                cvv_card_details.setTag("error");
                req_fld_cvv_card_details.setVisibility(View.VISIBLE);
                req_fld_cvv_card_details.setText("Required Field");
            } else if (s > 0 && s < 3) {
                cvv_card_details.setTag("error");
                cvv_card_details.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
                req_fld_cvv_card_details.setVisibility(View.VISIBLE);
                req_fld_cvv_card_details.setText("Required valid CVV");
            } else {
                cvv_card_details.setTag("");
                cvv_card_details.setBackground(getResources().getDrawable(R.drawable.vector_edittext_small_length));
                req_fld_cvv_card_details.setVisibility(View.GONE);
                boo = true;
            }
        }

        return boo;
    }


    /**
     * Builds a Stripe Card and validates it locally. When validation fails, each part is checked
     * separately so every bad field gets its own message and no network call is made. When it
     * passes, a token is requested with the publishable key fetched at start-up, and a successful
     * token is handed to payment.
     */
    void DoStripePayment(String cardnumber, int expirationMonth, int expirationYear, String cvc) {
        Card card = new Card(cardnumber, expirationMonth, expirationYear, cvc);

        boolean validation = card.validateCard();
        if (!validation) {

            if (!card.validateNumber()) {
                req_fld_card_number_card_details.setVisibility(View.VISIBLE);
                card_number_card_details.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                if (card_number_card_details.getText().toString().trim().length() == 0) {
                    req_fld_card_number_card_details.setText("Please Enter Credit/Debit card number");
                } else {
                    req_fld_card_number_card_details.setText("Invalid Credit/Debit card number");
                }
            }
            // An expiry failing both the month and the year check ends up with the year message,
            // since it is written last.
            if (!card.validateExpMonth()) {
                expiry_card_details.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
                req_fld_expiry_date_card_details.setVisibility(View.VISIBLE);
                req_fld_expiry_date_card_details.setText("Invalid expiry Month");
            }

            if (!card.validateExpYear()) {
                expiry_card_details.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
                req_fld_expiry_date_card_details.setVisibility(View.VISIBLE);
                req_fld_expiry_date_card_details.setText("Invalid expiry Year");
            }

            if (!card.validateCVC()) {
                req_fld_cvv_card_details.setVisibility(View.VISIBLE);
                cvv_card_details.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
                if (cvv_card_details.getText().toString().trim().length() == 0) {
                    req_fld_cvv_card_details.setText("Please Enter valid CVV");
                } else {
                    req_fld_cvv_card_details.setText("Invalid Security Code");
                }
            }

        } else {
            // The dialog stays up through token creation and the payment request; it is dismissed
            // in the error paths or in the server listener methods.
            ShowProgressDilog(CardDetails.this);
            String publishableKey = stripe_publishable_key;
            try {
                Stripe stripe = new Stripe(publishableKey);
                stripe.createToken(card, new TokenCallback() {
                    @Override
                    public void onSuccess(Token token) {
                        // Send token to your server

                        System.out.println("Stripe Token created");
                        // The dialog is not dismissed here; the payment reply or error callback
                        // does that.
                        payment(token.getId());
                    }

                    @Override
                    public void onError(Exception error) {
                        DismissProgress();
                        Toast.makeText(CardDetails.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception ex) {
                DismissProgress();
                Toast.makeText(this, "Payment Failed.Please try again later", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Creates a new dialog on every call and replaces the pDialog reference, so DismissProgress
     * only reaches the most recent one.
     */
    void ShowProgressDilog(Context context) {
        pDialog = new ProgressDialog(context);
        pDialog.show();
        pDialog.setCancelable(false);
        // A transparent window background leaves only the custom progress layout visible.
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }


    void DismissProgress() {
        // The guard makes this a no-op when no dialog was created or it is already hidden.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Posts the vendor id with the saved access token; the reply arrives in SuccessResponse under
     * GET_STRIPE_CREDENTIALS.
     */
    void GetStripeCredentials() {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle requestParams = new Bundle();
        requestParams.putString("vendor_id", logindetails.getString("id", ""));

        ShowProgressDilog(CardDetails.this);
        MyVolley.init(this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.vendorpay.example/api/VendorApi/getVendorStipeKeys", GET_STRIPE_CREDENTIALS, this, requestParams, false, logindetails.getString("access_token", ""));
    }

    /**
     * Sends the Stripe token id together with job values from both preference files; any missing
     * preference is sent as "". It runs from the Stripe success callback, so the progress dialog
     * from DoStripePayment is still showing.
     */
    void payment(String token) {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle requestParams = new Bundle();
        requestParams.putString("vendor_id", logindetails.getString("id", ""));
        requestParams.putString("job_id", logindetails.getString("job_id", ""));
        requestParams.putString("edited_duration_formatted", paymentdetails.getString("edited_duration_formatted", ""));
        requestParams.putString("edited_duration_miliseconds", paymentdetails.getString("edited_duration_miliseconds", ""));
        requestParams.putString("service_charge_type", paymentdetails.getString("service_charge_type", ""));
        requestParams.putString("service_charge_price", paymentdetails.getString("service_charge_price", ""));
        requestParams.putString("deduction_type", paymentdetails.getString("deduction_type", ""));
        requestParams.putString("deduction_price", paymentdetails.getString("deduction_price", ""));
        requestParams.putString("additional_note", paymentdetails.getString("additional_note", ""));
        requestParams.putString("total_amount", paymentdetails.getString("total_amount", ""));

        requestParams.putString("additional_item", paymentdetails.getString("additional_item", ""));
        requestParams.putString("service_amount", paymentdetails.getString("service_amount", ""));
        requestParams.putString("payment_method", "card");
        requestParams.putString("amount_tobe_paid", amount_to_be_paid);
        requestParams.putString("note", "");

        // The stored key is "tax" while the request parameter is tax_amount.
        requestParams.putString("tax_amount", paymentdetails.getString("tax", ""));
        requestParams.putString("stripe_token", token);
        requestParams.putString("job_type", Constant.JOB_TYPE);
        MyVolley.init(this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.vendorpay.example/api/VendorApi/doPaymentForTheJob", PAYMENT_JOB, this, requestParams, false, logindetails.getString("access_token", ""));
    }

    /**
     * Dismisses the progress dialog for any request and shows an alert for four error families;
     * other VolleyError types get no alert. NoConnectionError is a NetworkError subclass in
     * Volley, so it is matched first and reported as a timeout.
     */
    @Override
    public void ErrorResponse(VolleyError error, int request) {
        DismissProgress();
        if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
            Constant.showErrorAlert(CardDetails.this, "Connection Timed Out");

        } else if (error instanceof AuthFailureError) {
            Constant.showErrorAlert(CardDetails.this, "Authorization failure");

        } else if (error instanceof ServerError) {
            Constant.showErrorAlert(CardDetails.this, "Please retry after some time");

        } else if (error instanceof NetworkError) {
            Constant.showErrorAlert(CardDetails.this, "Network Error");

        }
    }

    @Override
    public void SuccessResponse(JSONObject res, int requestcode) {
        DismissProgress();
        // A successful payment shows a non-cancelable dialog, and navigation only happens when its
        // Ok button is pressed.
        if (requestcode == PAYMENT_JOB) {
            try {
                System.out.println("Response for payment -------- " + res.toString());
                if (res.getString("status").equalsIgnoreCase("success")) {
                    // On success the data field holds the transaction id string.
                    String transaction_id = res.getString("data");
                    AlertDialog.Builder builder;
                    // From API 21 the dialog uses the Material alert theme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(CardDetails.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(CardDetails.this);
                    }
                    builder.setTitle("HOBU VMS!")
                            .setMessage("Amount of " + amount_to_be_paid + " has been paid successfully.\nTransaction ID:" + transaction_id)
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (isSplitON) {
                                        SplitAmount.splitCounter++;
                                        try {
                                            // Example: a stored total of 100.00 and an amount paid
                                            // of 40 gives 60.0, saved as "60.00". Locale.US keeps
                                            // a dot as the decimal separator so the next parse
                                            // works. If parsing fails, the total is left as it was
                                            // but navigation still happens.
                                            double remaining_amount = Double.parseDouble(paymentdetails.getString("total_amount", "")) - Double.parseDouble(amount_to_be_paid);
                                            SharedPreferences.Editor editor = paymentdetails.edit();
                                            editor.putString("total_amount", String.format(Locale.US, "%.2f", remaining_amount));
                                            editor.apply();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        startActivity(new Intent(CardDetails.this, SplitPaymentDetails.class));
                                        finish();
                                    } else {
                                        startActivity(new Intent(CardDetails.this, Signature.class));
                                        finish();
                                    }
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();

                } else {
                    // On a non-success status the server message is shown and the user stays on
                    // this screen to retry.
                    new AlertDialog.Builder(CardDetails.this)
                            .setMessage(res.getString("message"))
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestcode == GET_STRIPE_CREDENTIALS) {
            try {
                System.out.println("Response for GET_STRIPE_CREDENTIALS -------- " + res.toString());
                // The key is stored for later token creation; a non-success status closes the
                // activity after the toast.
                if (res.getString("status").equalsIgnoreCase("success")) {
                    stripe_publishable_key = res.getJSONObject("data").getString("stripe_publishable_key");
                } else {
                    Toast.makeText(this, res.getString("message"), Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An array reply is treated as a failure for any request code.
     */
    @Override
    public void SuccessResponseArray(JSONArray resp, int requestcode) {
        DismissProgress();
        Constant.showErrorAlert(CardDetails.this, "Please retry after some time");
    }

    /**
     * A raw string reply is likewise treated as a failure for any request code.
     */
    @Override
    public void SuccessResponseRaw(String res, int requestcode) {
        DismissProgress();
        Constant.showErrorAlert(CardDetails.this, "Please retry after some time");
    }

}
