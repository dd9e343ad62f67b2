/*
 * Collects an email, password and confirmation for a new vendor account, checks them on every edit
 * and on the create button, and posts them to the account-creation endpoint. initVIew binds the
 * views and attaches the shared focus listener and text watcher to every EditText inside
 * main_layout_signup, so each keystroke reruns ValidationCheck, which repaints backgrounds and
 * error labels and sets isGoodToGo. The create button sends the request through
 * JSONRequestResponse only when isGoodToGo holds and the terms box is checked. The reply comes
 * back through the IJSONParseListener callbacks, each of which dismisses the progress dialog. A
 * success stores the access token and id in the logindetails preferences and opens
 * PersonalInfoActivity.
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
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

public class SignupActivity extends AppCompatActivity implements IJSONParseListener,View.OnFocusChangeListener {

    /**
     * Request code sent with the create-account request; SuccessResponse acts only on replies that
     * carry it.
     */
    int CREATE_ACCOUNT=101;
    TextView error_msg_signup,loginbtn_signup,req_fld_email_signup,req_fld_password_signup,req_fld_confirmpassword_signup,termsandconditions_text_signup;
    EditText emailid_signup,password_signup,confirm_password_signup;
    TextView create_account_signup;

    LinearLayout main_layout_signup;
    CheckBox termsandconditions_signup;


    /**
     * A new dialog is created by each ShowProgressDilog call, and every response callback
     * dismisses it.
     */
    ProgressDialog pDialog;
    /**
     * SplashActivity reads these private preferences to choose its start screen; SuccessResponse
     * writes access_token, id and message here.
     */
    SharedPreferences logindetails;

    Pattern pattern;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Must run before the listeners below are set, since it assigns the views they attach to.
        initVIew();


        create_account_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ValidationCheck does nothing while this flag is false, so it is set before each
                // check from the button.
                isCreateAccountTried=true;
                ValidationCheck();
                // The terms toast shows only while the terms box is unchecked; an invalid form
                // shows its field errors.
                if(isGoodToGo && termsandconditions_signup.isChecked())
                {
                    createAccount(emailid_signup.getText().toString(),password_signup.getText().toString(),confirm_password_signup.getText().toString());
                }
                else if(!termsandconditions_signup.isChecked())
                {
                    Toast.makeText(SignupActivity.this,"Please accept terms and conditions.",Toast.LENGTH_SHORT).show();
                }

            }
        });

        loginbtn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SignupActivity.this,LoginActivity.class));
                // finish removes the signup screen, so going back from LoginActivity does not
                // return here.
                finish();

            }
        });

        termsandconditions_text_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignupActivity.this, TermsAndConditions.class));

            }
        });

    }


    void initVIew()
    {

        // The three lookaheads require at least one lowercase letter, one uppercase letter and one
        // digit. Every character must be a letter, a digit or one of @$!%*#?&, and there must be 8
        // or more of them. For example, Abc12345 matches, but Abc 1234 fails because of the space.
        pattern =Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[a-zA-Z\\d@$!%*#?&]{8,}$");
        logindetails=getSharedPreferences("logindetails", Context.MODE_PRIVATE);

        error_msg_signup=findViewById(R.id.error_msg_signup);
        create_account_signup=findViewById(R.id.create_account_signup);
        loginbtn_signup=findViewById(R.id.loginbtn_signup);

        emailid_signup=findViewById(R.id.emailid_signup);
        password_signup=findViewById(R.id.password_signup);
        confirm_password_signup=findViewById(R.id.confirm_password_signup);



        main_layout_signup=findViewById(R.id.main_layout_signup);

        req_fld_email_signup=findViewById(R.id.req_fld_email_signup);
        req_fld_password_signup=findViewById(R.id.req_fld_password_signup);
        req_fld_confirmpassword_signup=findViewById(R.id.req_fld_confirmpassword_signup);

        termsandconditions_text_signup=findViewById(R.id.termsandconditions_text_signup);
        termsandconditions_signup=findViewById(R.id.termsandconditions_signup);

        // The terms string resource holds HTML markup, and fromHtml turns it into styled text for
        // the label that opens TermsAndConditions.
        termsandconditions_text_signup.setText(Html.fromHtml(getResources().getString(R.string.termsandconditions)), TextView.BufferType.SPANNABLE);


        // Hooks focus borders and live checking onto each EditText at any depth of the layout; the
        // returned value is not used here.
        GetAllEditText(main_layout_signup);

    }


    /**
     * isGoodToGo holds the result of the last ValidationCheck. isCreateAccountTried starts true,
     * so the text watcher checks the form from the first keystroke, not only after a create
     * attempt.
     */
    Boolean isGoodToGo=true,isCreateAccountTried=true;

    void ValidationCheck()
    {
        if(isCreateAccountTried)
        {
            // Reset at the start of each pass; any failing check below clears it, so it ends true
            // only when every check passes.
            isGoodToGo=true;

            // When all three fields are empty, each is marked Required Field and the method
            // returns before the format checks, so those labels are not overwritten.
            if(emailid_signup.getText().toString().equalsIgnoreCase("") && password_signup.getText().toString().equalsIgnoreCase("") && confirm_password_signup.getText().toString().equalsIgnoreCase(""))
            {
                emailid_signup.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                req_fld_email_signup.setVisibility(View.VISIBLE);
                req_fld_email_signup.setText("Required Field");

                password_signup.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                req_fld_password_signup.setVisibility(View.VISIBLE);
                req_fld_password_signup.setText("Required Field");

                confirm_password_signup.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                req_fld_confirmpassword_signup.setVisibility(View.VISIBLE);
                req_fld_confirmpassword_signup.setText("Required Field");
                isGoodToGo=false;
                return;
            }
            else
            {
                if(emailid_signup.getText().toString().equalsIgnoreCase(""))
                {
                    emailid_signup.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                    req_fld_email_signup.setVisibility(View.VISIBLE);
                    req_fld_email_signup.setText("Required Field");
                    isGoodToGo=false;
                }
                else {
                    emailid_signup.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                    req_fld_email_signup.setVisibility(View.GONE);

                }

                if(password_signup.getText().toString().equalsIgnoreCase(""))
                {
                    password_signup.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                    req_fld_password_signup.setVisibility(View.VISIBLE);
                    req_fld_password_signup.setText("Required Field");
                    isGoodToGo=false;
                }
                else {
                    password_signup.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                    req_fld_password_signup.setVisibility(View.GONE);

                }

                if(confirm_password_signup.getText().toString().equalsIgnoreCase(""))
                {
                    confirm_password_signup.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                    req_fld_confirmpassword_signup.setVisibility(View.VISIBLE);
                    req_fld_confirmpassword_signup.setText("Required Field");
                    isGoodToGo=false;
                }
                else {
                    confirm_password_signup.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                    req_fld_confirmpassword_signup.setVisibility(View.GONE);

                }

            }



            // Runs after the emptiness checks and writes the same label and background, so its
            // outcome replaces theirs: a failing email shows Invalid Email, and a passing one
            // hides the label.
            if(!Constant.isValidEmail(emailid_signup.getText().toString()))
            {
                emailid_signup.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                req_fld_email_signup.setVisibility(View.VISIBLE);
                req_fld_email_signup.setText("Invalid Email");
                isGoodToGo=false;

            }
            else {
                emailid_signup.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                req_fld_email_signup.setVisibility(View.GONE);

            }



            // Length is tested first, so short input gets the length message, and only input of 8
            // or more characters reaches the pattern. For example, abc12345 is long enough but has
            // no uppercase letter, so it gets the mixed-character message.
            if(password_signup.getText().toString().length()<8)
            {
                password_signup.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                req_fld_password_signup.setVisibility(View.VISIBLE);
                req_fld_password_signup.setText("Please enter minimum 8 characters");
                isGoodToGo=false;
            }
            else {

                    if(pattern.matcher(password_signup.getText().toString()).matches())
                    {
                        password_signup.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                        req_fld_password_signup.setVisibility(View.GONE);

                    }
                    else {
                        password_signup.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                        req_fld_password_signup.setVisibility(View.VISIBLE);
                        req_fld_password_signup.setText("Password must contain both number,uppercase and lowercase characters");
                        isGoodToGo=false;
                    }



            }





            // This comparison is case-sensitive, unlike the emptiness tests, and two empty fields
            // count as matching here.
            if (!password_signup.getText().toString().equals(confirm_password_signup.getText().toString()))
            {
                confirm_password_signup.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
                req_fld_confirmpassword_signup.setVisibility(View.VISIBLE);
                req_fld_confirmpassword_signup.setText("Password Does Not match");
                isGoodToGo=false;
            }
            else
            {
                confirm_password_signup.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                req_fld_confirmpassword_signup.setVisibility(View.GONE);

            }


            // When every check passed, all labels are hidden and the plain backgrounds are
            // restored in one place.
            if(isGoodToGo)
            {
                req_fld_confirmpassword_signup.setVisibility(View.GONE);
                req_fld_password_signup.setVisibility(View.GONE);
                req_fld_email_signup.setVisibility(View.GONE);

                confirm_password_signup.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                password_signup.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                emailid_signup.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));


            }

            // Applied last, so the field being edited keeps the yellow focus border even when it
            // failed a check; its error label stays visible.
            if(confirm_password_signup.hasFocus())
                confirm_password_signup.setBackground(getResources().getDrawable(R.drawable.yellow_edditext_border));

            if(password_signup.hasFocus())
                password_signup.setBackground(getResources().getDrawable(R.drawable.yellow_edditext_border));

            if(emailid_signup.hasFocus())
                emailid_signup.setBackground(getResources().getDrawable(R.drawable.yellow_edditext_border));
        }




    }

    /**
     * Walks the view tree depth-first, giving each EditText the activity's focus listener and the
     * shared EditTextWatcher. editText is set only from a nested call, so the loop can break only
     * when a nested call returns non-null.
     */
    private EditText GetAllEditText(ViewGroup v) {

        EditText editText=null;
        for (int index = 0; index < v.getChildCount(); index++) {
            View child = v.getChildAt(index);

            if (child instanceof EditText)
            {
                EditText field= (EditText) child;
                field.setOnFocusChangeListener(this);
                field.addTextChangedListener(EditTextWatcher);
            }
            else if (child instanceof ViewGroup) { // Parent

                editText = GetAllEditText((ViewGroup) child) ; // Recursive call

                if( editText!=null)
                    break;
            }


        }
        return editText;

    }

    /**
     * One watcher is shared by every field, so editing any one of them rechecks all three.
     */
    private TextWatcher EditTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {
            ValidationCheck();
        }
    };

    /**
     * Sends the form as POST parameters, with the Firebase instance token as device_id. The
     * progress dialog is shown before the request and closed by whichever IJSONParseListener
     * callback answers.
     */
    void createAccount(String email,String password,String rePassword)
    {
        JSONRequestResponse jsonRequestResponse=new JSONRequestResponse(this);
        Bundle params=new Bundle();
        params.putString("email",email);
        params.putString("password",password);
        params.putString("re_password",rePassword);
        params.putString("device_id", FirebaseInstanceId.getInstance().getToken());

        //initialize volly
        MyVolley.init(SignupActivity.this);
        ShowProgressDilog(this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.vendorportal.example/app/VendorApi/doCreateAccount", CREATE_ACCOUNT,this,params, false,"");

    }



    /**
     * The dialog cannot be cancelled and uses a transparent window with a custom layout, so the
     * user cannot dismiss it or touch the form until a callback calls DismissProgress.
     */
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
        // Guards against a dialog that was never created or is already closed.
        if(pDialog!=null && pDialog.isShowing())
            pDialog.dismiss();
    }


    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {

        DismissProgress();

        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Constant.showErrorAlert(this,"Connection Timed Out");
        } else if (error instanceof AuthFailureError) {
            Constant.showErrorAlert(this,"Authorization failure");
        } else if (error instanceof ServerError) {
            Constant.showErrorAlert(this,"Please retry after some time");
        } else if (error instanceof NetworkError) {
            Constant.showErrorAlert(this,"Network Error");
        }


    }

    @Override
    public void SuccessResponse(JSONObject jobj, int requestCode) {

        DismissProgress();

        if(requestCode==CREATE_ACCOUNT)
        {
            // getString and getJSONObject throw when a key is missing; the catch below only logs,
            // so the form stays open with no message.
            try {
                if(jobj.getString("status").equalsIgnoreCase("success"))
                {

                    JSONObject data=jobj.getJSONObject("data");
                    SharedPreferences.Editor editor=logindetails.edit();
                    editor.putString("access_token",data.getString("access_token"));
                    editor.putString("id",data.getString("id"));
                    // The value incomplete makes SplashActivity send a later launch to
                    // PersonalInfoActivity instead of the dashboard.
                    editor.putString("message","incomplete");

                    // apply writes to disk in the background, but the values are already in memory
                    // for the activity started next.
                    editor.apply();

                    startActivity(new Intent(SignupActivity.this, PersonalInfoActivity.class));
                    finish();

                }
                else
                {
                    error_msg_signup.setVisibility(View.VISIBLE);
                    error_msg_signup.setText(jobj.getString("message"));
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void SuccessResponseArray(JSONArray jarray, int requestCode) {
        DismissProgress();
        Constant.showErrorAlert(this,"Please retry after some time");

    }

    @Override
    public void SuccessResponseRaw(String stringRaw, int requestCode) {
        DismissProgress();
        Constant.showErrorAlert(this,"Please retry after some time");

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus)
        {
            view.setBackground(getResources().getDrawable(R.drawable.yellow_edditext_border));

        }
        else
        {
            view.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
        }
    }



}
