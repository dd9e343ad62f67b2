/*
 * Creates a vendor account from an email, a password and its confirmation. A shared TextWatcher
 * and focus listener are attached to every EditText in the layout, and each edit reruns
 * ValidationCheck, which paints error backgrounds and messages and sets isGoodToGo. Tapping the
 * create button validates again and, if the form passes and the terms box is ticked, posts the
 * form with the device token through JSONRequestResponse behind a blocking progress dialog. The
 * reply returns through the IJSONParseListener callbacks keyed by request code; on success the
 * access token and id are saved to the "logindetails" preferences and PersonalInfoActivity opens,
 * otherwise an alert is shown. Other taps open the login screen, the legal screens or external
 * pages.
 */
package app.tellero.Activity.SignUpAndLogin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.tellero.Activity.Others.PrivacyPolicy;
import app.tellero.Activity.Others.TermsAndConditions;
import app.tellero.Activity.VendorDetails.PersonalInfoActivity;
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
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity passes itself as the IJSONParseListener for the request and as the
 * OnFocusChangeListener for each form field, so network replies and focus changes are both handled
 * by methods of this class.
 */
public class CreateAccountActivity extends AppCompatActivity implements IJSONParseListener, View.OnFocusChangeListener {

    TextView login_top_createaccount, create_account_btn, login_text_createaccount,privacy_bottom_createaccount;
    EditText email_id_createaccount, password_createaccount, confirm_password_createaccount;
    SharedPreferences logindetails;
    /**
     * Request code sent with the signup POST; SuccessResponse acts only when the reply carries
     * this same value.
     */
    int CREATE_ACCOUNT = 101;
    TextView req_fld_email_createaccount, req_fld_password_createaccount, req_fld_confirmpassword_createaccount, termsandconditions_text_createaccount,
            blog_createaccount,about_us_createaccount, txtContactUs, txtCareer, terms_bottom_createaccount;
    FrameLayout main_layout_createaccount;
    CheckBox termsandconditions_createaccount;
    /**
     * isGoodToGo holds the result of the last ValidationCheck run and is read by the create
     * button. isCreateAccountTried gates ValidationCheck; because it starts true and is set true
     * again on each tap, every keystroke reruns the full validation, even before the first tap.
     */
    Boolean isGoodToGo = true, isCreateAccountTried = true;
    ImageView facebook_icon_createaccout, instagram_icon_createaccout,linkedin_icon_createaccout,
            twitter_icon_createaccout,youtube_icon_createaccout;
    /**
     * Replaced on each ShowProgressDilog call, so DismissProgress only reaches the most recently
     * created dialog.
     */
    ProgressDialog pDialog;
    /**
     * Compiled in initView and read by ValidationCheck, so validation must not run before
     * initView.
     */
    Pattern pattern;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createaccount);

        // Must run right after setContentView: it looks up the views the listeners below are
        // attached to, and those fields are null until then.
        initView();

        login_top_createaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both login links finish this activity after starting the login screen, so Back
                // from login does not return to the form.
                startActivity(new Intent(CreateAccountActivity.this, LoginActivity.class));
                finish();
            }
        });

        login_text_createaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CreateAccountActivity.this, LoginActivity.class));
                finish();
            }
        });


        create_account_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ValidationCheck runs before isGoodToGo is read, because otherwise the flag would
                // hold whatever result the last edit left behind.
                isCreateAccountTried = true;
                ValidationCheck();
                // The request is sent only when validation passes and the terms box is ticked. The
                // terms toast shows only while the box is unticked.
                if (isGoodToGo && termsandconditions_createaccount.isChecked()) {
                    createAccount(email_id_createaccount.getText().toString(), password_createaccount.getText().toString(),
                            confirm_password_createaccount.getText().toString());
                } else if (!termsandconditions_createaccount.isChecked()) {
                    Toast.makeText(CreateAccountActivity.this, "Please accept terms and conditions", Toast.LENGTH_SHORT).show();
                }
            }
        });

        facebook_icon_createaccout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each icon and footer link opens its page outside the app with an ACTION_VIEW
                // intent; this activity is not finished, so Back returns to the form.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleVendor/")));
            }
        });
        instagram_icon_createaccout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/examplevendor/")));
            }
        });
        linkedin_icon_createaccout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.linkedin.com/company/example-vendor/")));
            }
        });
        youtube_icon_createaccout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID/featured")));
            }
        });

        terms_bottom_createaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms screen is started without extras, while the privacy screen below
                // receives the page address in its "url" extra.
                startActivity(new Intent(CreateAccountActivity.this, TermsAndConditions.class));
            }
        });

        privacy_bottom_createaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CreateAccountActivity.this, PrivacyPolicy.class).putExtra("url", "http://203.0.113.10/vendor_admin/Policy/PrivacyPolicy"));
            }
        });

        blog_createaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendorportal.example/blog/")));
            }
        });
        twitter_icon_createaccout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleVendor")));
            }
        });
        about_us_createaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendorportal.example/about-us/")));
            }
        });
        txtContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendorportal.example/contact-us/")));
            }
        });
        txtCareer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendorportal.example/faq/")));
            }
        });
    }



    void initView() {
        // Password rule: the lookaheads require at least one lowercase letter, one uppercase
        // letter and one digit, and every character must be a letter, a digit or one of @$!%*#?&,
        // with at least 8 characters in all. For example "Abcdefg1" matches, "abcdefg1" fails
        // because it has no uppercase letter, and "Abcdefg1^" fails because "^" is outside the
        // allowed set.
        pattern = Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[a-zA-Z\\d@$!%*#?&]{8,}$");
        // Private preferences file where SuccessResponse stores the access token and id after a
        // successful signup.
        logindetails = getSharedPreferences("logindetails", MODE_PRIVATE);
        login_top_createaccount = findViewById(R.id.login_top_createaccount);
        create_account_btn = findViewById(R.id.create_account_btn);
        login_text_createaccount = findViewById(R.id.login_text_createaccount);
        email_id_createaccount = findViewById(R.id.email_id_createaccount);
        password_createaccount = findViewById(R.id.password_createaccount);
        confirm_password_createaccount = findViewById(R.id.confirm_password_createaccount);

        req_fld_email_createaccount = findViewById(R.id.req_fld_email_createaccount);
        req_fld_password_createaccount = findViewById(R.id.req_fld_password_createaccount);
        req_fld_confirmpassword_createaccount = findViewById(R.id.req_fld_confirmpassword_createaccount);
        main_layout_createaccount = findViewById(R.id.main_layout_createaccount);
        termsandconditions_createaccount = findViewById(R.id.termsandconditions_createaccount);
        facebook_icon_createaccout = findViewById(R.id.facebook_icon_createaccout);
        twitter_icon_createaccout = findViewById(R.id.twitter_icon_createaccout);
        linkedin_icon_createaccout = findViewById(R.id.linkedin_icon_createaccout);
        instagram_icon_createaccout = findViewById(R.id.instagram_icon_createaccout);
        youtube_icon_createaccout = findViewById(R.id.youtube_icon_createaccout);
        blog_createaccount = findViewById(R.id.blog_createaccount);
        privacy_bottom_createaccount = findViewById(R.id.privacy_bottom_createaccount);
        terms_bottom_createaccount = findViewById(R.id.terms_bottom_createaccount);
        termsandconditions_text_createaccount = findViewById(R.id.termsandconditions_text_createaccount);
        about_us_createaccount = findViewById(R.id.about_us_createaccount);
        txtContactUs = findViewById(R.id.txtContactUs);
        txtCareer = findViewById(R.id.txtCareer);

        customTextView(termsandconditions_text_createaccount);

        // Listeners are attached last, after the pattern and every field lookup above exist,
        // because the watcher calls ValidationCheck, which reads all of them.
        GetAllEditText(main_layout_createaccount);
    }

    private void customTextView(TextView view) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder("I accept  ");
        spanTxt.append("terms and conditions");
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(CreateAccountActivity.this, TermsAndConditions.class));
            }
        }, spanTxt.length() - "terms and conditions".length(), spanTxt.length(), 0);
        spanTxt.append(" and ");
        spanTxt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)), spanTxt.length() - " and ".length(), spanTxt.length(), 0);
        spanTxt.append("privacy policy.");
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(CreateAccountActivity.this, PrivacyPolicy.class).putExtra("url", "http://203.0.113.10/vendor_admin/Policy/PrivacyPolicy"));
            }
        }, spanTxt.length() - "privacy policy.".length(), spanTxt.length(), 0);
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the linked
        // words would not respond to touches.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

    // Attaches the focus and text listeners to every EditText found under the given group.
    private EditText GetAllEditText(ViewGroup parent) {
        EditText editText = null;
        // Walks the children depth-first and recurses into nested ViewGroups, so fields inside
        // nested layouts also get the focus listener and the watcher.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (v instanceof EditText) {
                ((EditText) v).setOnFocusChangeListener(this);
                ((EditText) v).addTextChangedListener(EditTextWatcher);
            } else if (v instanceof ViewGroup) {
                editText = GetAllEditText((ViewGroup) v);
                if (editText != null)
                    return editText;
            }
        }
        return editText;
    }

    void createAccount(String email_id, String password, String confirm_password) {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        // Form values are sent under the keys email, password, re_password and device_id;
        // device_id carries the Firebase instance token of this install.
        Bundle params = new Bundle();
        params.putString("email", email_id);
        params.putString("password", password);
        params.putString("re_password", confirm_password);
        params.putString("device_id", FirebaseInstanceId.getInstance().getToken());
        // MyVolley.init is called before every request, ahead of the dialog and the POST.
        MyVolley.init(this);
        // The dialog is shown before the request is sent, and each listener callback dismisses it
        // before doing anything else.
        ShowProgressDilog(this);
        // CREATE_ACCOUNT travels with the request so that SuccessResponse can match the reply.
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.vendorportal.example/vendor/VendorApi/doCreateAccount", CREATE_ACCOUNT, this, params, false, "");
    }

    void ShowProgressDilog(Context context) {
        // show() comes before setContentView because showing runs the dialog's own setup, which
        // installs its standard content; the custom layout set afterwards replaces it. The
        // transparent window background lets only that layout show. Because the dialog is not
        // cancelable, Back and outside taps leave it open, so only DismissProgress closes it.
        pDialog = new ProgressDialog(context);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }

    void DismissProgress() {
        // The null check covers a reply arriving when no dialog was ever created, and isShowing
        // skips a dialog that is already closed.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestcode) {
        DismissProgress();
        // Order matters: in Volley, NoConnectionError is a subclass of NetworkError, so testing it
        // first gives it the timeout message rather than "Network Error". Any other VolleyError
        // subtype matches none of these branches, and only the dialog is dismissed.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Constant.showErrorAlert(CreateAccountActivity.this, "Connection Timed Out");
        } else if (error instanceof AuthFailureError) {
            Constant.showErrorAlert(CreateAccountActivity.this, "Authorization failure");
        } else if (error instanceof ServerError) {
            Constant.showErrorAlert(CreateAccountActivity.this, "Please retry after some time");
        } else if (error instanceof NetworkError) {
            Constant.showErrorAlert(CreateAccountActivity.this, "Network Error");
        }
    }

    @Override
    public void SuccessResponse(JSONObject result, int requestcode) {
        DismissProgress();
        // Replies with any other request code only dismiss the dialog.
        if (requestcode == CREATE_ACCOUNT) {
            try {
                // optString is used for the log line, so a missing status does not throw there;
                // the getString call below throws instead, which lands in the catch.
                System.out.println("Response for signup ---- status: "+result.optString("status"));
                // Status is compared ignoring case, so "Success" and "SUCCESS" also count as
                // success.
                if (result.getString("status").equalsIgnoreCase("success")) {
                    JSONObject jsonObject = result.getJSONObject("data");

                    SharedPreferences.Editor editdetailsprofile = logindetails.edit();
                    editdetailsprofile.putString("access_token", jsonObject.getString("access_token"));
                    editdetailsprofile.putString("id", jsonObject.getString("id"));
                    editdetailsprofile.putString("message", "incomplete");
                    // apply() makes the values visible in the in-memory preferences at once and
                    // writes them to disk in the background.
                    editdetailsprofile.apply();

                    startActivity(new Intent(this, PersonalInfoActivity.class));
                    // Finishing removes the signup form from the back stack, so Back from
                    // PersonalInfoActivity does not return here.
                    finish();


                } else {
                    // Any non-success status shows the server's own message text in the alert.
                    Constant.showErrorAlert(CreateAccountActivity.this, result.getString("message"));
                }
            } catch (Exception e) {
                // A missing status, data, access_token or id throws into here; the dialog is
                // already dismissed, so the user sees no alert, only a printed stack trace.
                e.printStackTrace();
            }

        }
    }

    @Override
    public void SuccessResponseArray(JSONArray result, int requestcode) {
        DismissProgress();
        // An array reply is treated as a failure, and the user gets the generic retry alert.
        Constant.showErrorAlert(CreateAccountActivity.this, "Please retry after some time");
    }

    @Override
    public void SuccessResponseRaw(String result, int requestcode) {
        DismissProgress();
        // A raw string reply is treated the same way as an array reply: dialog dismissed and the
        // generic retry alert shown.
        Constant.showErrorAlert(CreateAccountActivity.this, "Please retry after some time");
    }



    /**
     * One instance is shared by every EditText; only afterTextChanged acts, rerunning the full
     * form check after each edit.
     */
    private TextWatcher EditTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            ValidationCheck();
        }
    };

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The focused field gets the yellow border, and a field losing focus goes back to the
        // plain background even if ValidationCheck had marked it as an error; the next check
        // repaints it.
        if (hasFocus) {
            v.setBackground(getResources().getDrawable(R.drawable.yellow_edditext_border));
        } else {
            v.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
        }
    }

    void ValidationCheck() {
        // Runs only while isCreateAccountTried is true. isGoodToGo is reset to true first, and
        // each failing check below clears it.
        if (isCreateAccountTried) {
            isGoodToGo = true;
            // When all three fields are empty, every field is marked "Required Field" and the
            // method returns early, skipping the format, length and match checks below.
            if (email_id_createaccount.getText().toString().equalsIgnoreCase("") && password_createaccount.getText().toString().equalsIgnoreCase("")
                    && confirm_password_createaccount.getText().toString().equalsIgnoreCase("")) {
                email_id_createaccount.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                req_fld_email_createaccount.setVisibility(View.VISIBLE);
                req_fld_email_createaccount.setText("Required Field");
                password_createaccount.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                req_fld_password_createaccount.setVisibility(View.VISIBLE);
                req_fld_password_createaccount.setText("Required Field");
                confirm_password_createaccount.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                req_fld_confirmpassword_createaccount.setVisibility(View.VISIBLE);
                req_fld_confirmpassword_createaccount.setText("Required Field");
                isGoodToGo = false;

                return;
            }

            // Later checks on the same field overwrite the message and background set by earlier
            // ones, so the last check reached decides what shows. For an empty password, the
            // "Required Field" text is replaced by the 8-character message below, since an empty
            // string has length 0.
            if (email_id_createaccount.getText().toString().equalsIgnoreCase("")) {
                email_id_createaccount.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                req_fld_email_createaccount.setVisibility(View.VISIBLE);
                req_fld_email_createaccount.setText("Required Field");

                isGoodToGo = false;
            } else {
                email_id_createaccount.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                req_fld_email_createaccount.setVisibility(View.GONE);
            }

            if (password_createaccount.getText().toString().equalsIgnoreCase("")) {
                password_createaccount.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                req_fld_password_createaccount.setVisibility(View.VISIBLE);
                req_fld_password_createaccount.setText("Required Field");

                isGoodToGo = false;
            } else {
                password_createaccount.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                req_fld_password_createaccount.setVisibility(View.GONE);
            }

            if (confirm_password_createaccount.getText().toString().equalsIgnoreCase("")) {

                confirm_password_createaccount.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                req_fld_confirmpassword_createaccount.setVisibility(View.VISIBLE);
                req_fld_confirmpassword_createaccount.setText("Required Field");

                isGoodToGo = false;
            } else {
                confirm_password_createaccount.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                req_fld_confirmpassword_createaccount.setVisibility(View.GONE);
            }

            // The format test is delegated to Constant.isValidEmail; whichever branch runs
            // replaces the email state set by the empty check above.
            if (!Constant.isValidEmail(email_id_createaccount.getText().toString())) {
                email_id_createaccount.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                req_fld_email_createaccount.setVisibility(View.VISIBLE);
                req_fld_email_createaccount.setText("Invalid Email");
                isGoodToGo = false;
            } else {
                email_id_createaccount.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                req_fld_email_createaccount.setVisibility(View.GONE);
            }

            // Length is tested first, so a short password gets the length message. Only passwords
            // of 8 or more characters reach the pattern, and any of them containing a character
            // outside the allowed set also gets the mixed-case message.
            if (password_createaccount.getText().toString().length() < 8) {
                password_createaccount.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                req_fld_password_createaccount.setVisibility(View.VISIBLE);
                req_fld_password_createaccount.setText("Please enter minimum 8 characters");
                isGoodToGo = false;
            } else if (!pattern.matcher(password_createaccount.getText().toString()).matches()) {
                password_createaccount.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                req_fld_password_createaccount.setVisibility(View.VISIBLE);
                req_fld_password_createaccount.setText("Password must contain both number,uppercase and lowercase characters");
                isGoodToGo = false;
            } else {
                password_createaccount.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                req_fld_password_createaccount.setVisibility(View.GONE);
            }

            // Exact, case-sensitive comparison: "Abcdefg1" and "abcdefg1" count as different.
            if (!(password_createaccount.getText().toString().equals(confirm_password_createaccount.getText().toString()))) {
                confirm_password_createaccount.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                req_fld_confirmpassword_createaccount.setVisibility(View.VISIBLE);
                req_fld_confirmpassword_createaccount.setText("Password Does Not match");
                isGoodToGo = false;
            } else {
                confirm_password_createaccount.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                req_fld_confirmpassword_createaccount.setVisibility(View.GONE);
            }

            // When every check passed, all three messages are hidden and the plain backgrounds are
            // restored together.
            if (isGoodToGo) {
                req_fld_confirmpassword_createaccount.setVisibility(View.GONE);
                req_fld_password_createaccount.setVisibility(View.GONE);
                req_fld_email_createaccount.setVisibility(View.GONE);
                confirm_password_createaccount.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                password_createaccount.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                email_id_createaccount.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
            }

            // The focus border is applied last because the steps above replace the background of
            // the focused field as well.
            if (confirm_password_createaccount.hasFocus()) {
                confirm_password_createaccount.setBackground(getResources().getDrawable(R.drawable.yellow_edditext_border));
            }

            if (password_createaccount.hasFocus()) {
                password_createaccount.setBackground(getResources().getDrawable(R.drawable.yellow_edditext_border));
            }

            if (email_id_createaccount.hasFocus()) {
                email_id_createaccount.setBackground(getResources().getDrawable(R.drawable.yellow_edditext_border));
            }
        }
    }
}
