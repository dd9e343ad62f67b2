/*
 * Shows a form where the vendor enters bank deposit details, prefilled from the "bank_data" JSON
 * in the "logindetails" preferences, and posts them with a picked deposit-form file path. Text
 * changes in the form re-run validationCheck, which turns required labels and red borders on or
 * off. The save button then reads those label visibilities through checkRequiredField. View tags
 * carry the error state from checkField to onFocusChange, so focus borders never replace a red
 * one. Each reply callback dismisses the progress dialog; on success the submitted values are
 * cached under "bank_data" and VerificationActivity opens.
 */
package app.tellero.Activity.VendorDetails;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.tellero.Activity.Others.StripeAgreement;
import app.tellero.Activity.Others.TermsAndConditions;
import app.tellero.GooglePlaceApi.AutocompleteText;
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
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BankingDetailsActivity extends AppCompatActivity implements View.OnFocusChangeListener, IJSONParseListener {

    EditText name_banking_details, address_banking_details, bank_name_banking_details, account_number_banking_details,
            institute_number_banking_details, transit_number_banking_details, edtSin;
    RadioButton rb_personal_address_banking_details, rb_business_address_banking_details;
    SharedPreferences logindetails;
    CircleImageView vendor_small_profilepic_bankingdetails;
    TextView savebtn_banking_details, choose_file_banking_details, backbtn_banking_details, vendor_small_name_bankingdetails,txtTerms;
    LinearLayout main_layout_banking_details, layout_logout_banking_details;

    TextView req_fld_name_bankingdetails, req_fld_address_bankingdetails, req_fld_bank_name_bankingdetails,
            req_fld_acc_number_bankingdetails,
            req_fld_ins_number_bankingdetails, req_fld_transit_number_bankingdetails;
    AutoCompleteTextView address_street_personalinfo;
    int FILE_REQUEST_CODE = 101;
    /**
     * Request code sent with the save request; SuccessResponse acts only on replies that carry it.
     */
    int BANKING_DETAILS = 102;

    // progress dilog
    ProgressDialog pDialog;
    /**
     * Resource ids of the required-field labels. Their visibility, set by checkField, is the
     * validity state that checkRequiredField reads.
     */
    ArrayList<Integer> requiredfieldList;
    /**
     * Path chosen in the file picker. It stays "" until a file is picked, and is both passed to
     * the request and cached in bankingInfo.
     */
    String imgfilepath = "";
    /**
     * Snapshot of the last submitted values, filled by bankingDetailsRequest and written to
     * preferences only when the server reports success.
     */
    JSONObject bankingInfo = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to views
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banking_details);
        // initView must come first: it loads the preferences and creates the list and the views
        // that every following call uses.
        initView();
        setRequiredfieldList();
        setProfilePicture();
        // Prefill runs only when earlier details were cached; an absent key yields the empty
        // default and the form stays blank.
        if (!logindetails.getString("bank_data", "").equalsIgnoreCase("")) {
            setAllData();
        }
        savebtn_banking_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validationCheck shows the required-field label of every empty field.
                validationCheck();
                // checkRequiredField reads the label visibilities that validationCheck has just
                // set, so these two calls must stay in this order. The SIN field has no label and
                // may be sent empty.
                if (checkRequiredField()) {
                    // The address sent is the autocomplete field's text, not the text of
                    // address_banking_details.
                    bankingDetailsRequest(name_banking_details.getText().toString(), address_street_personalinfo.getText().toString(),
                            bank_name_banking_details.getText().toString(), account_number_banking_details.getText().toString(),
                            institute_number_banking_details.getText().toString(),
                            transit_number_banking_details.getText().toString(), edtSin.getText().toString());
                }
            }
        });
        rb_business_address_banking_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Fills the address from the cached company JSON. If that preference is
                    // absent, parsing "" throws, the exception is caught and the address is left
                    // unchanged.
                    JSONObject cmpny_info = new JSONObject(logindetails.getString("companyInfo", ""));
                    setAddressData(cmpny_info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        rb_personal_address_banking_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same as the business option, but reads the cached personal-info JSON.
                    JSONObject personal_info = new JSONObject(logindetails.getString("personalinfo", ""));
                    setAddressData(personal_info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        choose_file_banking_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogProperties properties = new DialogProperties();
                // Only one file can be selected, and the listener below reads only files[0].
                properties.selection_mode = DialogConfigs.SINGLE_MODE;
                properties.selection_type = DialogConfigs.FILE_SELECT;

                // Browsing is rooted at /mnt.
                properties.root = new File("/mnt");
                properties.error_dir = new File("/mnt");
                properties.offset = new File("/mnt");
                properties.extensions = null;

                final FilePickerDialog dialog = new FilePickerDialog(BankingDetailsActivity.this, properties);
                dialog.setTitle("Select a File");
                dialog.show();
                dialog.setDialogSelectionListener(new DialogSelectionListener() {
                    @Override
                    public void onSelectedFilePaths(String[] files) {
                        choose_file_banking_details.setText(files[0]);
                        // The label shows the chosen path, and imgfilepath keeps it for the next
                        // save.
                        imgfilepath = files[0];
                    }
                });
            }
        });
        layout_logout_banking_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.showPopupLogout(BankingDetailsActivity.this, layout_logout_banking_details);
            }
        });
        backbtn_banking_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        address_street_personalinfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Adapter items are read back as Strings, and the chosen one replaces the typed
                // text.
                String suggestion = (String) adapterView.getItemAtPosition(position);
                address_street_personalinfo.setText(suggestion);
            }
        });
    }

    void initView() {
        logindetails = getSharedPreferences("logindetails", MODE_PRIVATE);
        requiredfieldList = new ArrayList<Integer>();
        // A fresh object is made each time the activity is created; values from an earlier session
        // reach the form only through setAllData.
        bankingInfo = new JSONObject();
        name_banking_details = (EditText) findViewById(R.id.name_banking_details);
        address_banking_details = (EditText) findViewById(R.id.address_banking_details);
        bank_name_banking_details = (EditText) findViewById(R.id.bank_name_banking_details);
        account_number_banking_details = (EditText) findViewById(R.id.account_number_banking_details);
        institute_number_banking_details = (EditText) findViewById(R.id.institute_number_banking_details);
        transit_number_banking_details = (EditText) findViewById(R.id.transit_number_banking_details);
        choose_file_banking_details = (TextView) findViewById(R.id.choose_file_banking_details);
        backbtn_banking_details = (TextView) findViewById(R.id.backbtn_banking_details);
        txtTerms = (TextView) findViewById(R.id.txtTerms);

        edtSin = (EditText) findViewById(R.id.edtSin);

        savebtn_banking_details = (TextView) findViewById(R.id.savebtn_banking_details);
        rb_personal_address_banking_details = (RadioButton) findViewById(R.id.rb_personal_address_banking_details);
        rb_business_address_banking_details = (RadioButton) findViewById(R.id.rb_business_address_banking_details);
        main_layout_banking_details = (LinearLayout) findViewById(R.id.main_layout_banking_details);
        vendor_small_name_bankingdetails = (TextView) findViewById(R.id.vendor_small_name_bankingdetails);
        vendor_small_profilepic_bankingdetails = (CircleImageView) findViewById(R.id.vendor_small_profilepic_bankingdetails);
        layout_logout_banking_details = (LinearLayout) findViewById(R.id.layout_logout_banking_details);
        req_fld_name_bankingdetails = (TextView) findViewById(R.id.req_fld_name_bankingdetails);
        req_fld_address_bankingdetails = (TextView) findViewById(R.id.req_fld_address_bankingdetails);
        req_fld_bank_name_bankingdetails = (TextView) findViewById(R.id.req_fld_bank_name_bankingdetails);
        req_fld_acc_number_bankingdetails = (TextView) findViewById(R.id.req_fld_acc_number_bankingdetails);
        req_fld_ins_number_bankingdetails = (TextView) findViewById(R.id.req_fld_ins_number_bankingdetails);
        req_fld_transit_number_bankingdetails = (TextView) findViewById(R.id.req_fld_transit_number_bankingdetails);
        address_street_personalinfo = (AutoCompleteTextView) findViewById(R.id.address_street_personalinfo);
        customTextView(txtTerms);
        // Must run after the views are found. It walks the main layout and gives each nested
        // EditText the shared focus listener, the text watcher and an empty tag.
        GetAllEditText(main_layout_banking_details);
        // Address suggestions come from the GooglePlaceApi package's adapter, which inflates rows
        // from list_item.
        address_street_personalinfo.setAdapter(new app.tellero.GooglePlaceApi.GooglePlacesAutocompleteAdapter(this, R.layout.list_item));
    }

    private void customTextView(TextView view) {
        // Two link texts are appended after this intro sentence, each covered by a ClickableSpan
        // that opens its own screen.
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(
                "Please enter information pertaining to the bank account you would like funds to be deposited into. Our payment is processed by Stripe and part of our responsibilities to our financial partners require verifying your identity and confirming the legitimacy of your business. By adding your banking information, you agree to our ");
        spanTxt.append("terms and conditions");
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(BankingDetailsActivity.this, TermsAndConditions.class);
                startActivity(i);
            }
        }, spanTxt.length() - "terms and conditions".length(), spanTxt.length(), 0);
        spanTxt.append(" and the ");
        // Grays the text from offset 32 up to the end of " and the "; the agreement link appended
        // next lies outside this span.
        spanTxt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)), 32,
                spanTxt.length(), 0);
        spanTxt.append("Stripe Connected Account Agreement.");
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(BankingDetailsActivity.this, StripeAgreement.class);
                startActivity(i);
            }
        }, spanTxt.length() - "Stripe Connected Account Agreement.".length(), spanTxt.length(), 0);

        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

    /**
     * Recurses through the view tree. editText is only ever set from a recursive call, and that
     * call itself ends by returning null, so the walk never stops early and reaches every EditText
     * at any depth.
     */
    private EditText GetAllEditText(ViewGroup v) {
        EditText editText = null;
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof EditText) {
                EditText et = ((EditText) child);
                et.setOnFocusChangeListener(this);
                et.addTextChangedListener(textWatcher);
                // onFocusChange calls getTag().toString(), so every watched field needs a non-null
                // tag from the start; "" means no error.
                et.setTag("");
            } else if (child instanceof ViewGroup) {
                editText = GetAllEditText((ViewGroup) child);
                if (editText != null) {
                    return editText;
                }
            }
        }
        return editText;
    }

    /**
     * The SIN field is absent here, so it never blocks saving; the order of the ids does not
     * affect the check.
     */
    void setRequiredfieldList() {
        requiredfieldList.add(R.id.req_fld_name_bankingdetails);
        requiredfieldList.add(R.id.req_fld_address_bankingdetails);
        requiredfieldList.add(R.id.req_fld_bank_name_bankingdetails);
        requiredfieldList.add(R.id.req_fld_acc_number_bankingdetails);
        requiredfieldList.add(R.id.req_fld_transit_number_bankingdetails);
        requiredfieldList.add(R.id.req_fld_ins_number_bankingdetails);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit re-validates all six required fields, not only the one that changed, so
            // labels update as the user types.
            validationCheck();
        }
    };

    /**
     * Returns false at the first visible label and true only when all labels are hidden. For
     * example, if the name label is hidden and the address label is visible, it returns false on
     * the second id. An empty list would also return false.
     */
    private boolean checkRequiredField() {
        boolean flag = false;
        for (int i = 0; i < requiredfieldList.size(); i++) {
            TextView textView = (TextView) findViewById(requiredfieldList.get(i));
            if (textView.getVisibility() == View.VISIBLE) {
                flag = false;
                return flag;
            } else {
                flag = true;
            }
        }
        return flag;
    }

    void validationCheck() {
        checkField(name_banking_details, req_fld_name_bankingdetails);
        checkField(address_street_personalinfo, req_fld_address_bankingdetails);
        checkField(bank_name_banking_details, req_fld_bank_name_bankingdetails);
        checkField(account_number_banking_details, req_fld_acc_number_bankingdetails);
        checkField(institute_number_banking_details, req_fld_ins_number_bankingdetails);
        checkField(transit_number_banking_details, req_fld_transit_number_bankingdetails);
    }

    /** Shows the field's required label and red border while it is empty, as VendorPaymentDetailsEdit does. */
    void checkField(EditText field, TextView requiredLabel) {
        // Only zero-length text counts as empty, so a field holding only spaces passes.
        boolean empty = field.getText().toString().equalsIgnoreCase("");
        requiredLabel.setVisibility(empty ? View.VISIBLE : View.GONE);
        field.setBackground(getResources().getDrawable(empty ? R.drawable.red_bg_drawable : R.drawable.create_account_border));
        // The "error" tag makes onFocusChange leave the red border in place; "" lets focus switch
        // between yellow and gray again.
        field.setTag(empty ? "error" : "");
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {      //---  for change border color
        // Fields tagged "error" keep their red border whatever their focus.
        if (v.getTag().toString().equalsIgnoreCase("")) {
            if (hasFocus) {
                v.setBackground(getResources().getDrawable(R.drawable.create_account_yellow_border));    //----yellow border
            } else {
                v.setBackground(getResources().getDrawable(R.drawable.create_account_border));    //----gray border
            }
        }
    }

    void ShowProgressDilog(Context context) {
        // Each call builds a new dialog and replaces the reference, so DismissProgress can close
        // only the latest one.
        pDialog = new ProgressDialog(context);
        pDialog.show();
        // The dialog is non-cancelable, so it stays up until a reply callback dismisses it. Its
        // window background is made transparent and its content is replaced by the custom progress
        // layout.
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }

    void DismissProgress() {
        // The check lets every callback call this even when no dialog exists or it is already
        // closed.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    void bankingDetailsRequest(String name, String address, String bank_name, String account_number, String institution_number, String transit_number, String sin) {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle bundle = new Bundle();
        // vendor_id comes from the cached login id; an absent id sends "".
        bundle.putString("vendor_id", logindetails.getString("id", ""));
        bundle.putString("name", name);
        bundle.putString("address", address);
        bundle.putString("bank_name", bank_name);
        bundle.putString("account_number", account_number);
        bundle.putString("institution_number", institution_number);
        bundle.putString("transit_number", transit_number);
        bundle.putString("sin", sin);
        try {
            // Copies every request parameter into bankingInfo so the same values can be cached
            // after a successful reply; keys already present are overwritten.
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                bankingInfo.put(key, value);
            }
            // The file path is cached with the form values but is handed to the request separately
            // through setFile.
            bankingInfo.put("deposit_form", imgfilepath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // imgfilepath starts as "" and is only replaced by a picked path, so this runs on every
        // save, with "" when nothing was picked.
        if (imgfilepath != null) {
            jsonRequestResponse.setFile("deposit_form", imgfilepath, 1);
        }
        // The dialog goes up before the request and is dismissed in whichever callback handles the
        // reply.
        ShowProgressDilog(BankingDetailsActivity.this);
        MyVolley.init(this);
        // BANKING_DETAILS tags the reply so SuccessResponse knows which request it answers; the
        // cached access token goes along with the form parameters.
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.vendorportal.example/vms/VendorApi/doCreatePaymentInfo", BANKING_DETAILS, BankingDetailsActivity.this, bundle, false, logindetails.getString("access_token", ""));
    }

    void setProfilePicture() {
        try {
            // If personalinfo is not cached, parsing "" throws and neither the photo nor the name
            // is set.
            JSONObject personal_info = new JSONObject(logindetails.getString("personalinfo", ""));
            // --Setting profile photo
            if (personal_info.getString("image_url").contains("http")) {
                try {
                    if (!personal_info.getString("image_url").equalsIgnoreCase("") && !personal_info.getString("image_url").equals(null)) {
                        // ---Set img in view
                        Picasso.with(this).load(personal_info.getString("image_url")).resize(100, 100).centerCrop().into(vendor_small_profilepic_bankingdetails);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    File file = new File(personal_info.getString("image_url"));
                    // A local path that does not exist leaves the avatar unchanged.
                    if (file.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        vendor_small_profilepic_bankingdetails.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This runs after the photo step, whose inner failures are caught separately and do
            // not stop this line.
            vendor_small_name_bankingdetails.setText(personal_info.getString("first_name"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setAllData() {
        try {
            // A missing key throws and leaves the remaining fields empty.
            JSONObject bank_data = new JSONObject(logindetails.getString("bank_data", ""));
            name_banking_details.setText(bank_data.getString("name"));
            // The cached address fills both address fields, but only address_street_personalinfo
            // is validated and sent.
            address_banking_details.setText(bank_data.getString("address"));
            address_street_personalinfo.setText(bank_data.getString("address"));
            bank_name_banking_details.setText(bank_data.getString("bank_name"));
            account_number_banking_details.setText(bank_data.getString("account_number"));
            institute_number_banking_details.setText(bank_data.getString("institution_number"));
            transit_number_banking_details.setText(bank_data.getString("transit_number"));
            // optString returns "" for a missing sin, so details cached without it still load
            // fully.
            edtSin.setText(bank_data.optString("sin"));
            // Reached only when every required key loaded; otherwise the button keeps its layout
            // background.
            savebtn_banking_details.setBackground(getResources().getDrawable(R.drawable.orange_radius));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setAddressData(JSONObject AddressData) {
        try {
            // Joins five parts with " , ": unit 5, area Elm, city Oakton, province ON and postal
            // X1Y give "5 , Elm , Oakton , ON , X1Y". Any missing key throws and the field keeps
            // its text.
            address_street_personalinfo.setText(AddressData.getString("unit") + " , " + AddressData.getString("area") + " , " + AddressData.getString("city") + " , " + AddressData.getString("province") + " , " + AddressData.getString("postal"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // --------------------- json parse -------------------------

    @Override
    public void ErrorResponse(VolleyError error, int request_code) {
        // Dismissing first clears the dialog for every error type, including types that match no
        // branch below, such as ParseError, which show no alert.
        DismissProgress();
        // In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested before
        // the NetworkError branch to get the timeout message.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Constant.showErrorAlert(BankingDetailsActivity.this, "Connection Timed Out");
        } else if (error instanceof AuthFailureError) {
            Constant.showErrorAlert(BankingDetailsActivity.this, "Authorization failure");
        } else if (error instanceof ServerError) {
            Constant.showErrorAlert(BankingDetailsActivity.this, "Please retry after some time");
        } else if (error instanceof NetworkError) {
            Constant.showErrorAlert(BankingDetailsActivity.this, "Network Error");
        }
    }

    @Override
    public void SuccessResponse(JSONObject result, int request_code) {
        DismissProgress();
        // Replies for any other request code only close the dialog.
        if (request_code == BANKING_DETAILS) {
            try {
                System.out.println(result);
                // "success" is matched ignoring case, and any other status shows the server's
                // message instead. A reply without a status throws into the catch and shows
                // nothing.
                if (result.getString("status").equalsIgnoreCase("success")) {
                    Toast.makeText(BankingDetailsActivity.this, "Your payment details has been submitted successfully ", Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = logindetails.edit();
                    // Caching bankingInfo here lets setAllData prefill the form next time; a
                    // failed submission leaves the previous cache untouched.
                    editor.putString("bank_data", bankingInfo.toString());
                    editor.apply();
                    // This activity is not finished, so going back from VerificationActivity
                    // returns to the filled form.
                    startActivity(new Intent(this, VerificationActivity.class));
                } else
                    Toast.makeText(BankingDetailsActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void SuccessResponseArray(JSONArray result, int request_code) {
        DismissProgress();
        // This screen expects an object reply, so an array reply is reported as a failure.
        Constant.showErrorAlert(BankingDetailsActivity.this, "Please retry after some time");
        System.out.println(result);
    }

    @Override
    public void SuccessResponseRaw(String result, int request_code) {
        DismissProgress();
        // A raw string reply is handled the same way as an array reply.
        Constant.showErrorAlert(BankingDetailsActivity.this, "Please retry after some time");
        System.out.println(result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_REQUEST_CODE) {

        }
    }

    /**
     * Suggestions come from AutocompleteText on the filter's background thread; publishResults
     * stores them on the UI thread, where getCount and getItem read them.
     */
    class GooglePlacesAutocompleteAdapter extends ArrayAdapter implements Filterable {
        /**
         * The last published suggestions; only non-null results replace them.
         */
        private ArrayList resultList;

        public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            // resultList stays null until the first results with a non-null constraint are
            // published, so calling this earlier would throw.
            return resultList.size();
        }

        @Override
        public String getItem(int position) {
            // String.valueOf turns whatever the autocomplete list holds into display text.
            return String.valueOf(resultList.get(position));
        }

        @Override
        public Filter getFilter() {
            // A new Filter is built on each call and holds no state of its own; results live in
            // resultList.
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // A null constraint returns results with null values and a zero count, which
                    // publishResults treats as no change to the list.
                    if (constraint != null) {
                        // Retrieve the autocomplete results.
                        ArrayList list = AutocompleteText.autocomplete(constraint.toString());

                        // Assign the data to the FilterResults
                        filterResults.values = list;
                        filterResults.count = list.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (results != null && results.values != null)
                        resultList = (ArrayList) results.values;
                    // A zero count invalidates the dropdown even if an empty list was just stored;
                    // any count above zero refreshes it with the new list.
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }
    }
}
