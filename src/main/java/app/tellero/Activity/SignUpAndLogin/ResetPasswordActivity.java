/*
 * Lets a vendor request a password-reset email. The single email field is validated on every
 * change and again on the send button, and only a passing address is posted to the forgot-password
 * endpoint. The field's tag doubles as an error marker, set to "error" or "" by validationcheck,
 * so the focus listener leaves the error background in place while the field is invalid. The reply
 * comes back through the IJSONParseListener callbacks. On a "success" status the form is hidden
 * and replaced by a confirmation and a button that closes this screen back to the previous one.
 */
package app.tellero.Activity.SignUpAndLogin;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class ResetPasswordActivity extends AppCompatActivity implements IJSONParseListener {
    //UI Elements
    EditText email_reset_password;
    TextView send_btn_reset_password, req_fld_email_reset_password, success_msg_reset_password, error_msg_reset_password, login_btn_reset_password;
    LinearLayout layout_reset_password;

    //Other elements
    ProgressDialog pDialog;
    /**
     * Result of the last validationcheck; it starts false and is only set true by a passing check.
     */
    boolean flag_verified = false;
    /**
     * Request code passed with the reset request and matched in SuccessResponse before the reply
     * is parsed.
     */
    int RESET_PASSWORD = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        initView();

        //Email textwatcher for email validation
        email_reset_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validationcheck();
            }
        });
        //Send button click
        send_btn_reset_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validationcheck();
                // Validation is repeated on click so an untouched empty field is flagged and no
                // request is sent.
                if (flag_verified) {
                    //Call reset password service
                    resetPassword(email_reset_password.getText().toString());
                }
            }
        });
        //Edittext focus change listener
        email_reset_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Tag "" means the field passed its last check. With tag "error", neither focus
                // state changes the background, which keeps the error style until validationcheck
                // clears it. initView sets the tag before this listener is attached, so getTag()
                // is not null here.
                if (view.getTag().toString().equalsIgnoreCase("")) {
                    if (hasFocus) {
                        view.setBackground(getResources().getDrawable(R.drawable.yellow_edditext_border));
                    } else {
                        view.setBackground(getResources().getDrawable(R.drawable.create_account_border));
                    }
                }
            }
        });
        //Login button click
        login_btn_reset_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing returns to the screen that opened this one, such as the login screen,
                // which stays on the back stack.
                finish();
            }
        });
    }

    //Initializing the UI elements
    void initView() {
        email_reset_password = (EditText) findViewById(R.id.email_reset_password);
        send_btn_reset_password = (TextView) findViewById(R.id.send_btn_reset_password);
        req_fld_email_reset_password = (TextView) findViewById(R.id.req_fld_email_reset_password);
        success_msg_reset_password = (TextView) findViewById(R.id.success_msg_reset_password);
        layout_reset_password = (LinearLayout) findViewById(R.id.layout_reset_password);
        error_msg_reset_password = (TextView) findViewById(R.id.error_msg_reset_password);
        login_btn_reset_password = (TextView) findViewById(R.id.login_btn_reset_password);
        // Starts the field in the no-error state that the focus listener depends on.
        email_reset_password.setTag("");
    }

    //Validating the fields
    void validationcheck() {
        // Has three outcomes: empty text gives "Required Field", text that Constant.isValidEmail
        // rejects gives the format message, and anything else clears the error. Each outcome sets
        // background, tag and flag_verified together. Unlike the login screen, the text is not
        // trimmed, so surrounding spaces reach the email check as typed.
        if (email_reset_password.getText().toString().length() == 0) {
            email_reset_password.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
            req_fld_email_reset_password.setVisibility(View.VISIBLE);
            req_fld_email_reset_password.setText("Required Field");
            email_reset_password.setTag("error");
            flag_verified = false;
        } else if (!Constant.isValidEmail(email_reset_password.getText().toString())) {
            email_reset_password.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
            req_fld_email_reset_password.setVisibility(View.VISIBLE);
            req_fld_email_reset_password.setText("Please Enter a valid email");
            email_reset_password.setTag("error");
            flag_verified = false;
        } else {
            email_reset_password.setBackground(getResources().getDrawable(R.drawable.create_account_border));
            req_fld_email_reset_password.setVisibility(View.GONE);
            email_reset_password.setTag("");
            flag_verified = true;
        }
    }

    //Requesting reset password service
    void resetPassword(String email) {
        // Posts the email with request code RESET_PASSWORD, showing the progress dialog first so
        // the reply's DismissProgress can close it.
        JSONRequestResponse requestResponse = new JSONRequestResponse(this);
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        MyVolley.init(this);
        ShowProgressDilog(this);
        requestResponse.getResponse(Request.Method.POST, "https://api.vendorconnect.example/portal/VendorApi/doForgotPassword", RESET_PASSWORD, this, bundle, false, "");
    }

    //Show progress dialog
    void ShowProgressDilog(Context context) {
        // A new non-cancelable dialog is made on each call; its custom layout is set after show()
        // so it replaces the content the dialog builds when first shown.
        pDialog = new ProgressDialog(context);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);

    }

    //Dismiss progress dialog
    void DismissProgress() {
        // Safe to call when no dialog exists yet or it is already closed, as every callback calls
        // it first.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();

        }
    }

    @Override
    public void ErrorResponse(VolleyError error, int reqcode) {
        DismissProgress();
        // NoConnectionError is tested before NetworkError because it is a Volley subclass of
        // NetworkError; any other error type only closes the dialog.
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
    public void SuccessResponse(JSONObject response, int reqcode) {
        DismissProgress();
        if (reqcode == RESET_PASSWORD) {
            // Writes the full reply to standard output before parsing it.
            System.out.println("Reset password Response ------- " + response.toString());
            try
            {
                // A "success" status hides the input layout and any earlier error, then shows the
                // confirmation with the address read back from the field and reveals the login
                // button. Any other status shows the server's "message". A missing key throws and
                // is only logged, leaving the screen as it was.
                if(response.getString("status").equalsIgnoreCase("success"))
                {
                    error_msg_reset_password.setVisibility(View.GONE);
                    layout_reset_password.setVisibility(View.GONE);
                    success_msg_reset_password.setVisibility(View.VISIBLE);
                    success_msg_reset_password.setText("We’ve sent you an email to "+email_reset_password.getText().toString()+ " Check it out");
                    login_btn_reset_password.setVisibility(View.VISIBLE);
                }
                else
                {
                    error_msg_reset_password.setVisibility(View.VISIBLE);
                    error_msg_reset_password.setText(response.getString("message"));
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void SuccessResponseArray(JSONArray response, int reqcode) {
        DismissProgress();
        // The reset call is expected to return a JSON object, so an array reply is reported as a
        // server failure.
        Constant.showErrorAlert(this, "Please retry after some time");
    }

    @Override
    public void SuccessResponseRaw(String response, int reqcode) {
        DismissProgress();
        // A raw string reply gets the same retry alert as an array reply.
        Constant.showErrorAlert(this, "Please retry after some time");
    }
}
