/*
 * Drives the vendor sign-in screen. It checks the email and password as the user types, posts them
 * with the stored push token to the login endpoint, and sends the vendor to a screen chosen from
 * the reply. initView must run before any listener fires: it builds the password pattern, opens
 * both preference files, and attaches the shared TextWatcher and the focus listener to every
 * EditText under the main layout. Each keystroke re-runs ValidationCheck, which sets isGoodToGo,
 * and the login button only sends a request when a fresh check leaves it true. Replies come back
 * through the IJSONParseListener callbacks, which close the progress dialog and then either store
 * session data in logindetails and open the next screen, or show an error.
 */
package app.tellero.Activity.SignUpAndLogin;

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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.tellero.Activity.VendorDetails.DashboardActivity;
import app.tellero.Activity.VendorDetails.PersonalInfoActivity;
import app.tellero.Activity.VendorDetails.UnverifiedDetails;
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

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity implements IJSONParseListener, View.OnFocusChangeListener {

    //UI Elements
    EditText email_login, password_login;
    TextView login_btn, forgot_password_login, create_account_login, error_msg_login, req_fld_email_login, req_fld_password_login;
    LinearLayout main_layout_login;

    //Other elements
    int LOGIN = 201;
    ProgressDialog pDialog;
    SharedPreferences logindetails, pushdetails;
    Pattern pattern;
    /**
     * isGoodToGo holds the result of the latest ValidationCheck pass. isCreateAccountTried gates
     * that method, and it is only ever set to true (here and in the login click), so validation
     * runs on every text change from the first keystroke.
     */
    Boolean isGoodToGo = true, isCreateAccountTried = true;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the Calligraphy wrapper before the activity attaches it, so
        // that library can apply its custom fonts to the views this screen inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();

        //Login clicked
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation is re-run on click instead of trusting the last watcher result,
                // because an untouched form has never been checked and isGoodToGo would still hold
                // its initial true.
                isCreateAccountTried = true;
                ValidationCheck();
                if (isGoodToGo) {
                    // Both values are trimmed before sending, whereas the checks above read the
                    // raw field text.
                    login(email_login.getText().toString().trim(), password_login.getText().toString().trim());
                }
            }
        });
        //Create Account clicked
        create_account_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, CreateAccountActivity.class));
                // finish() removes the login screen from the back stack, so leaving account
                // creation does not return here; the reset-password screen, by contrast, opens on
                // top and closes back to this one.
                finish();
            }
        });
        //Forgot Password clicked
        forgot_password_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class));
            }
        });
    }

    //TextWatcher for email and password
    private TextWatcher EditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            ValidationCheck();

        }
    };

    //Validating the fields
    void ValidationCheck() {
        // Recomputes isGoodToGo from scratch on each call and restyles both fields. When both
        // fields are empty, both are marked required and the method returns early, skipping the
        // focus highlight at the end. Otherwise email and password are checked independently, so
        // both error messages can show at once. For example, a valid email with "Abc1" fails only
        // the length rule, while "abcdefg1" passes the length rule but fails the pattern because
        // it has no uppercase letter.
        if (isCreateAccountTried) {
            isGoodToGo = true;
            if (email_login.getText().toString().equalsIgnoreCase("") && password_login.getText().toString().equalsIgnoreCase("")) {
                email_login.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                req_fld_email_login.setText("Required Field");
                req_fld_email_login.setVisibility(View.VISIBLE);

                password_login.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                req_fld_password_login.setText("Required Field");
                req_fld_password_login.setVisibility(View.VISIBLE);

                isGoodToGo = false;
                return;
            }

            if (email_login.getText().toString().equalsIgnoreCase("")) {
                email_login.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                req_fld_email_login.setText("Required Field");
                req_fld_email_login.setVisibility(View.VISIBLE);
                isGoodToGo = false;
            } else {
                //Validating the email id if it is in correct format
                if (!Constant.isValidEmail(email_login.getText().toString())) {
                    email_login.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                    req_fld_email_login.setText("Invalid Email");
                    req_fld_email_login.setVisibility(View.VISIBLE);
                    isGoodToGo = false;
                } else {
                    //Email is valid
                    req_fld_email_login.setVisibility(View.GONE);
                    email_login.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                }
            }

            if (password_login.getText().toString().equalsIgnoreCase("")) {
                password_login.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                req_fld_password_login.setText("Required Field");
                req_fld_password_login.setVisibility(View.VISIBLE);
                isGoodToGo = false;
            } else {
                //Password less than 8 characters
                if (password_login.getText().toString().length() < 8) {
                    password_login.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                    req_fld_password_login.setText("Please enter minimum 8 characters");
                    req_fld_password_login.setVisibility(View.VISIBLE);
                    isGoodToGo = false;
                } else {
                    //Password doesn't contain upper, lowercase and number
                    if (!pattern.matcher(password_login.getText().toString()).matches()) {
                        password_login.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                        req_fld_password_login.setText("Password must contain both number,uppercase and lowercase characters");
                        req_fld_password_login.setVisibility(View.VISIBLE);
                        isGoodToGo = false;
                    } else {
                        //password is valid
                        password_login.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                        req_fld_password_login.setVisibility(View.GONE);
                    }
                }
            }
            if (isGoodToGo) {
                req_fld_password_login.setVisibility(View.GONE);
                req_fld_email_login.setVisibility(View.GONE);
                password_login.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                email_login.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
            }

            // The focused field's yellow border is applied last and replaces any error background
            // chosen above for that field, while its error text stays visible.
            if (password_login.hasFocus())
                password_login.setBackground(getResources().getDrawable(R.drawable.yellow_edditext_border));
            if (email_login.hasFocus())
                email_login.setBackground(getResources().getDrawable(R.drawable.yellow_edditext_border));
        }
    }

    //Initializing the UI elements
    void initView() {
        // At least one lowercase letter, one uppercase letter and one digit;
        // only letters, digits and @$!%*#?& allowed; at least eight characters
        pattern = Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[a-zA-Z\\d@$!%*#?&]{8,}$");

        // Both preference files are private to the app. logindetails receives the session values
        // written in SuccessResponse; pushdetails is only read, for the firebaseToken sent as
        // device_id.
        logindetails = getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        pushdetails = getSharedPreferences("pushdetails", Context.MODE_PRIVATE);

        email_login = (EditText) findViewById(R.id.email_login);
        password_login = (EditText) findViewById(R.id.password_login);
        login_btn = (TextView) findViewById(R.id.login_btn);
        forgot_password_login = (TextView) findViewById(R.id.forgot_password_login);
        create_account_login = (TextView) findViewById(R.id.create_account_login);
        error_msg_login = (TextView) findViewById(R.id.error_msg_login);
        req_fld_email_login = (TextView) findViewById(R.id.req_fld_email_login);
        req_fld_password_login = (TextView) findViewById(R.id.req_fld_password_login);

        //Getting the edittext which are in linear layout
        main_layout_login = (LinearLayout) findViewById(R.id.main_layout_login);
        // The return value is discarded; the call is made only to wire the listeners onto the
        // fields.
        GetAllEditText(main_layout_login);
    }

    /**
     * Sets the OnFocusChangeListener and TextWatcher on every EditText inside root.
     *
     * @param root layout to search
     * @return an EditText returned by a nested search, otherwise null
     */
    private EditText GetAllEditText(ViewGroup root) {
        // Walks the view tree depth-first and attaches this activity as focus listener and
        // EditTextWatcher as text watcher to each EditText at any depth. The only assignment to
        // the result comes from a recursive call, so no level produces a non-null field and every
        // child of every nested group is visited.
        EditText edittextField = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            View elements = root.getChildAt(i);
            if (elements instanceof EditText) {
                EditText childField = (EditText) elements;
                childField.setOnFocusChangeListener(this);
                childField.addTextChangedListener(EditTextWatcher);
            } else if (elements instanceof ViewGroup) {
                edittextField = GetAllEditText((ViewGroup) elements);
                if (edittextField != null)
                    return edittextField;
            }
        }
        return edittextField;
    }

    //Requesting login service
    void login(String email, String password) {
        // Sends a POST to the login endpoint tagged with request code LOGIN (201), which
        // SuccessResponse checks before parsing. device_id falls back to an empty string when no
        // push token has been saved. MyVolley.init and the progress dialog both come before the
        // request, so the reply's DismissProgress has a dialog to close.
        JSONRequestResponse requestResponse = new JSONRequestResponse(this);
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        bundle.putString("password", password);
        bundle.putString("device_id", pushdetails.getString("firebaseToken", ""));
        MyVolley.init(this);
        ShowProgressDilog(this);
        requestResponse.getResponse(Request.Method.POST, "https://api.vendorconnect.example/portal/VendorApi/doLogin", LOGIN, this, bundle, false, "");
    }

    //Show progress dialog
    void ShowProgressDilog(Context context) {
        // Creates a new non-cancelable dialog on each call, and only the latest one is held in
        // pDialog. The custom layout is set after show() because the dialog builds its own content
        // when first shown. The transparent window background leaves only that layout visible.
        pDialog = new ProgressDialog(context);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);

    }

    //Dismiss progress dialog
    void DismissProgress() {
        // Guards against a dialog that was never created or is already closed, since every
        // callback calls this unconditionally.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();

        }
    }

    @Override
    public void ErrorResponse(VolleyError error, int reqcode) {
        DismissProgress();
        // NoConnectionError is tested before NetworkError because in Volley it is a subclass of
        // NetworkError and would otherwise get the generic message. Other VolleyError types, such
        // as ParseError, only close the dialog and show nothing.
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
        if (reqcode == LOGIN) {
            try {
                // Any missing key, including one of the five section objects in the incomplete
                // branch, throws and falls into the catch, which shows the top-level "message"
                // instead. A status other than "incomplete" or "complete" changes nothing beyond
                // closing the dialog.
                JSONObject data = response.getJSONObject("data");
                // An incomplete profile stores the token, the status (under the key "message") and
                // the id. Each of the five sections is saved as a JSON string only when it has at
                // least one field, so an empty section leaves any earlier value under its key as
                // it was.
                if (data.getString("status").equalsIgnoreCase("incomplete")) {
                    SharedPreferences.Editor editor = logindetails.edit();
                    editor.putString("access_token", data.getString("access_token"));
                    editor.putString("message", data.getString("status"));
                    editor.putString("id", data.getString("id"));
                    JSONObject personaldata = data.getJSONObject("personal_data");
                    if (personaldata.length() != 0)
                        editor.putString("personalinfo", personaldata.toString());
                    JSONObject companydata = data.getJSONObject("company_data");
                    if (companydata.length() != 0)
                        editor.putString("companyInfo", companydata.toString());
                    JSONObject servicedata = data.getJSONObject("service_data");
                    if (servicedata.length() != 0)
                        editor.putString("serviceIDs", servicedata.toString());
                    JSONObject bankdata = data.getJSONObject("bank_data");
                    if (bankdata.length() != 0)
                        editor.putString("bank_data", bankdata.toString());
                    JSONObject documentdata = data.getJSONObject("document_data");
                    if (documentdata.length() != 0)
                        editor.putString("verifcationdetails", documentdata.toString());
                    editor.apply();
                    Intent personalinfo = new Intent(this, PersonalInfoActivity.class);
                    startActivity(personalinfo);
                    finish();
                } else if (data.getString("status").equalsIgnoreCase("complete")) {
                    SharedPreferences.Editor editor = logindetails.edit();
                    editor.putString("access_token", data.getString("access_token"));
                    editor.putString("message", data.getString("status"));
                    editor.putString("id", data.getString("id"));
                    editor.putString("email", data.getString("email"));
                    editor.putString("vendor_name", data.getString("first_name"));
                    editor.putString("vendor_profile_pic", data.getString("image_url"));
                    // Verification needs all three flags to equal "1". For example, email and
                    // phone at "1" with admin at "0" stores verified as "false" and opens
                    // UnverifiedDetails. Both branches apply the editor before starting the next
                    // screen.
                    if (data.getString("email_verified").equalsIgnoreCase("1") && data.getString("phone_verified").equalsIgnoreCase("1") && data.getString("admin_verified").equalsIgnoreCase("1")) {
                        editor.putString("verified", "true");
                        editor.putString("message", "complete");
                        editor.apply();
                        Intent dashboard = new Intent(this, DashboardActivity.class);
                        startActivity(dashboard);
                    } else {
                        editor.putString("verified", "false");
                        editor.apply();
                        Intent verification = new Intent(this, UnverifiedDetails.class);
                        startActivity(verification);
                    }

                    finish();
                }
            } catch (Exception e) {
                // Shows the server's own error text; if the reply has no "message" either, the
                // inner catch only logs.
                try {
                    error_msg_login.setVisibility(View.VISIBLE);
                    error_msg_login.setText(response.getString("message"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                e.printStackTrace();
            }
        }
    }

    @Override
    public void SuccessResponseArray(JSONArray response, int reqcode) {
        // The login call is expected to return a JSON object, so an array reply is treated as a
        // server failure after closing the dialog.
        DismissProgress();
        Constant.showErrorAlert(this, "Please retry after some time");
    }

    @Override
    public void SuccessResponseRaw(String response, int reqcode) {
        DismissProgress();
        // A raw string reply is handled the same way as an array: close the dialog and show the
        // retry alert.
        Constant.showErrorAlert(this, "Please retry after some time");
    }

    //Handling focuschange of edittexts
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Runs for each EditText wired by GetAllEditText. On losing focus the plain background
        // comes back even if the field had an error background, while its error text stays until
        // the next validation.
        if (hasFocus)
            view.setBackground(getResources().getDrawable(R.drawable.yellow_edditext_border));
        else
            view.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
    }
}
