/*
 * Lets a vendor edit the bank details used for payouts. On start it fetches the vendor profile,
 * caches its sections in the "logindetails" preferences and fills the form from the cached bank
 * data. Each text change reruns validationCheck, which marks empty required fields red, shows
 * their labels and sets the save button's look. checkRequiredField only reads those label
 * visibilities, so validation has to run before it. Saving posts the fields, plus a file picked in
 * a dialog, to the payment-info endpoint; on a "success" status the sent values become the cached
 * bank data, and both requests reply through the listener callbacks, told apart by request id.
 */
package app.tellero.Activity.VendorProfile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Registers itself as the focus listener of the form's EditTexts and as the network listener of
 * both requests, so one instance handles field styling and every server reply.
 */
public class VendorPaymentDetailsEdit extends AppCompatActivity implements View.OnFocusChangeListener, IJSONParseListener {
    ImageView backbtn_banking_details;
    TextView savebtn_banking_details, req_address, req_sin, req_fld_name_bankingdetails, req_fld_address_bankingdetails, req_fld_bank_name_bankingdetails, req_fld_acc_number_bankingdetails,
            req_fld_ins_number_bankingdetails, req_fld_transit_number_bankingdetails, choose_file_banking_details, txtTerms;
    EditText name_banking_details, address_banking_details, bank_name_banking_details, account_number_banking_details, institute_number_banking_details, transit_number_banking_details, edtSin;
    LinearLayout main_layout_banking_details;
    /**
     * Request codes. BANKING_DETAILS and PROFILE are passed to getResponse and come back as the id
     * argument of the callbacks, which branch on them.
     */
    int FILE_REQUEST_CODE = 101;
    int BANKING_DETAILS = 102;
    /**
     * Path chosen in the file picker. It starts empty and is only replaced when the picker reports
     * a selection.
     */
    String imgfilepath = "";
    /**
     * Copy of the last submitted values. SuccessResponse writes it to "bank_data" only after the
     * server reports success.
     */
    JSONObject bankingInfo = null;
    /**
     * Resource ids of the "required" label TextViews. A field counts as invalid while its label is
     * VISIBLE.
     */
    ArrayList<Integer> requiredfieldList;
    AutoCompleteTextView address_street_personalinfo;
    CheckBox chPersonal, chBusiness;
    TextView info_sin;
    int PROFILE = 909;
    ProgressDialog pDialog;
    SharedPreferences logindetails;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. initView binds the views and preferences every later step uses.
        // setRequiredfieldList must fill the list before validationCheck reads it through
        // checkRequiredField.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_payment_details_edit);
        initView();
        setRequiredfieldList();
        // Asynchronous. The form is filled later in SuccessResponse, and each setText there
        // triggers the text watcher, which revalidates.
        getProfileInfo();
        // Runs once on the still empty form, so every checked field starts red with its label
        // shown until data arrives or the user types.
        validationCheck();
        savebtn_banking_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Revalidates right before the check, so the label visibilities read by
                // checkRequiredField match the current text.
                validationCheck();
                if (checkRequiredField()) {
                    // The address sent is taken from the autocomplete street field, not from
                    // address_banking_details.
                    bankingDetailsRequest(name_banking_details.getText().toString(), address_street_personalinfo.getText().toString(), bank_name_banking_details.getText().toString(), account_number_banking_details.getText().toString(), institute_number_banking_details.getText().toString(), transit_number_banking_details.getText().toString(), edtSin.getText().toString());
                }
            }
        });

        choose_file_banking_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogProperties properties = new DialogProperties();
                // Single mode with file selection. The listener therefore receives one path, which
                // is why only files[0] is read.
                properties.selection_mode = DialogConfigs.SINGLE_MODE;
                properties.selection_type = DialogConfigs.FILE_SELECT;
                properties.root = new File(DialogConfigs.DEFAULT_DIR);
                properties.error_dir = new File(DialogConfigs.DEFAULT_DIR);
                properties.offset = new File(DialogConfigs.DEFAULT_DIR);
                // No extension filter is set, so any file type can be picked.
                properties.extensions = null;
                FilePickerDialog dialog = new FilePickerDialog(VendorPaymentDetailsEdit.this, properties);
                dialog.setTitle("Select a File");
                dialog.show();
                dialog.setDialogSelectionListener(new DialogSelectionListener() {
                    @Override
                    public void onSelectedFilePaths(String[] files) {
                        // Shows the chosen path in place of the button text and keeps it for the
                        // next submit.
                        choose_file_banking_details.setText(files[0]);
                        imgfilepath = files[0];
                    }
                });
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter items are strings, so the cast gives the suggestion text, which then
                // replaces the typed text.
                String address = (String) parent.getItemAtPosition(position);
                address_street_personalinfo.setText(address);
            }
        });
        info_sin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VendorPaymentDetailsEdit.this);
                builder.setMessage("We need your sin number to verify your identity with stripe for  successful payouts." + "If SIN is not provided we might ask you for another id proof.");
                builder.setCancelable(true);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        // Each checkbox gets a listener tagged with its own position: 1 for personal, 2 for
        // business. The two boxes act as a pair where checking one unchecks the other.
        chPersonal.setOnCheckedChangeListener(new MyCheckedChangeListener(1));
        chBusiness.setOnCheckedChangeListener(new MyCheckedChangeListener(2));
    }

    private void getProfileInfo() {
        JSONRequestResponse profileObj = new JSONRequestResponse(this);
        Bundle data = new Bundle();
        // An empty vendor id or token is sent if the preferences hold no login data.
        data.putString("vendor_id", logindetails.getString("id", ""));
        MyVolley.init(this);
        // The dialog is not cancelable. It is closed only by DismissProgress, which every callback
        // calls first.
        ShowProgressDilog(this);
        profileObj.getResponse(Request.Method.POST, "https://api.vendorportal.example/portal/VendorApi/getVendorProfile", PROFILE, this, data, false, logindetails.getString("access_token", ""));
    }

    void initView() {
        // Must come first, because getProfileInfo, bankingDetailsRequest and the checkbox
        // listeners all read this preference file.
        logindetails = getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        requiredfieldList = new ArrayList<>();
        bankingInfo = new JSONObject();
        name_banking_details = findViewById(R.id.name_banking_details);
        address_banking_details = findViewById(R.id.address_banking_details);
        bank_name_banking_details = findViewById(R.id.bank_name_banking_details);
        account_number_banking_details = findViewById(R.id.account_number_banking_details);
        institute_number_banking_details = findViewById(R.id.institute_number_banking_details);
        transit_number_banking_details = findViewById(R.id.transit_number_banking_details);
        choose_file_banking_details = findViewById(R.id.choose_file_banking_details);
        backbtn_banking_details = findViewById(R.id.backbtn_banking_details);
        txtTerms = findViewById(R.id.txtTerms);
        edtSin = findViewById(R.id.edtSin);
        savebtn_banking_details = findViewById(R.id.savebtn_banking_details);
        main_layout_banking_details = findViewById(R.id.main_layout_banking_details);
        req_fld_name_bankingdetails = findViewById(R.id.req_fld_name_bankingdetails);
        req_fld_address_bankingdetails = findViewById(R.id.req_fld_address_bankingdetails);
        req_fld_bank_name_bankingdetails = findViewById(R.id.req_fld_bank_name_bankingdetails);
        req_fld_acc_number_bankingdetails = findViewById(R.id.req_fld_acc_number_bankingdetails);
        req_fld_ins_number_bankingdetails = findViewById(R.id.req_fld_ins_number_bankingdetails);
        req_fld_transit_number_bankingdetails = findViewById(R.id.req_fld_transit_number_bankingdetails);
        req_sin = findViewById(R.id.req_sin);
        req_address = findViewById(R.id.req_address);
        chPersonal = findViewById(R.id.chPersonal);
        chBusiness = findViewById(R.id.chBusiness);
        address_street_personalinfo = findViewById(R.id.address_street_personalinfo);
        info_sin = findViewById(R.id.info_sin);
        customTextView(txtTerms);
        // Wires the focus listener and text watcher into every EditText under the main layout.
        GetAllEditText(main_layout_banking_details);
        // Uses the adapter class from the GooglePlaceApi package, named in full, not the inner
        // adapter declared at the end of this class.
        address_street_personalinfo.setAdapter(new app.tellero.GooglePlaceApi.GooglePlacesAutocompleteAdapter(this, R.layout.list_item));
    }

    /**
     * Builds the consent text with two tappable phrases. Each opens its own screen.
     */
    private void customTextView(TextView view) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder("Please enter information pertaining to the bank account you would like funds to be deposited into. Our payment is processed by Stripe and part of our responsibilities to our financial partners require verifying your identity and confirming the legitimacy of your business. By adding your banking information, you agree to our ");
        spanTxt.append("terms and conditions");
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(VendorPaymentDetailsEdit.this, TermsAndConditions.class));

            }
        }, spanTxt.length() - "terms and conditions".length(), spanTxt.length(), 0);
        spanTxt.append(" and the ");
        // Grays everything from character index 32 up to the end of " and the ". Text appended
        // after this point gets no color span, and the first 32 characters keep the default color.
        spanTxt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)), 32, spanTxt.length(), 0);
        spanTxt.append("Stripe Connected Account Agreement.");
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(VendorPaymentDetailsEdit.this, StripeAgreement.class));

            }
        }, spanTxt.length() - "Stripe Connected Account Agreement.".length(), spanTxt.length(), 0);
        // LinkMovementMethod is what lets the TextView pass taps to the ClickableSpans. Without it
        // the links would not react.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

    /**
     * Walks the view tree under group and attaches the focus listener and the shared textWatcher to
     * every EditText, so typing in any of them runs validationCheck again.
     */
    private EditText GetAllEditText(ViewGroup group) {
        EditText result = null;
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof EditText) {
                //common method to add textwatcher etc
                EditText editText = (EditText) v;
                editText.setOnFocusChangeListener(this);
                editText.addTextChangedListener(textWatcher);
                // The empty tag marks the field as valid. onFocusChange reads this tag, and
                // validationCheck replaces it with "error" when the field is empty.
                editText.setTag("");
            } else if (v instanceof ViewGroup) {
                // Recurses into nested layouts. result is only ever assigned from these recursive
                // calls, which return null as well, so the loop visits every child and the method
                // returns null.
                result = GetAllEditText((ViewGroup) v);
                if (result != null)
                    return result;
            }
        }
        return result;
    }

    /**
     * These labels are the ones checkRequiredField inspects. req_sin is listed, but
     * validationCheck never changes its visibility, so it stays as the layout sets it.
     */
    void setRequiredfieldList() {
        requiredfieldList.add(R.id.req_fld_name_bankingdetails);
        requiredfieldList.add(R.id.req_fld_address_bankingdetails);
        requiredfieldList.add(R.id.req_fld_bank_name_bankingdetails);
        requiredfieldList.add(R.id.req_fld_acc_number_bankingdetails);
        requiredfieldList.add(R.id.req_fld_transit_number_bankingdetails);
        requiredfieldList.add(R.id.req_fld_ins_number_bankingdetails);
        requiredfieldList.add(R.id.req_sin);
        requiredfieldList.add(R.id.req_address);
    }

    /**
     * For each of six fields, an empty text shows its label, gives a red background and sets the
     * "error" tag, while non-empty text reverses all three. edtSin and address_banking_details are
     * not checked here.
     */
    void validationCheck() {
        if (name_banking_details.getText().toString().equalsIgnoreCase("")) {
            req_fld_name_bankingdetails.setVisibility(View.VISIBLE);
            name_banking_details.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
            name_banking_details.setTag("error");
        } else {
            req_fld_name_bankingdetails.setVisibility(View.GONE);
            name_banking_details.setBackground(getResources().getDrawable(R.drawable.create_account_border));
            name_banking_details.setTag("");
        }

        if (bank_name_banking_details.getText().toString().equalsIgnoreCase("")) {
            req_fld_bank_name_bankingdetails.setVisibility(View.VISIBLE);
            bank_name_banking_details.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
            bank_name_banking_details.setTag("error");
        } else {
            req_fld_bank_name_bankingdetails.setVisibility(View.GONE);
            bank_name_banking_details.setBackground(getResources().getDrawable(R.drawable.create_account_border));
            bank_name_banking_details.setTag("");
        }

        if (account_number_banking_details.getText().toString().equalsIgnoreCase("")) {
            req_fld_acc_number_bankingdetails.setVisibility(View.VISIBLE);
            account_number_banking_details.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
            account_number_banking_details.setTag("error");
        } else {
            req_fld_acc_number_bankingdetails.setVisibility(View.GONE);
            account_number_banking_details.setBackground(getResources().getDrawable(R.drawable.create_account_border));
            account_number_banking_details.setTag("");
        }

        if (institute_number_banking_details.getText().toString().equalsIgnoreCase("")) {
            req_fld_ins_number_bankingdetails.setVisibility(View.VISIBLE);
            institute_number_banking_details.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
            institute_number_banking_details.setTag("error");
        } else {
            req_fld_ins_number_bankingdetails.setVisibility(View.GONE);
            institute_number_banking_details.setBackground(getResources().getDrawable(R.drawable.create_account_border));
            institute_number_banking_details.setTag("");
        }

        if (address_street_personalinfo.getText().toString().equalsIgnoreCase("")) {
            req_address.setVisibility(View.VISIBLE);
            address_street_personalinfo.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
            address_street_personalinfo.setTag("error");
        } else {
            req_address.setVisibility(View.GONE);
            address_street_personalinfo.setBackground(getResources().getDrawable(R.drawable.create_account_border));
            address_street_personalinfo.setTag("");
        }

        if (transit_number_banking_details.getText().toString().equalsIgnoreCase("")) {
            req_fld_transit_number_bankingdetails.setVisibility(View.VISIBLE);
            transit_number_banking_details.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
            transit_number_banking_details.setTag("error");
        } else {
            req_fld_transit_number_bankingdetails.setVisibility(View.GONE);
            transit_number_banking_details.setBackground(getResources().getDrawable(R.drawable.create_account_border));
            transit_number_banking_details.setTag("");
        }
        // Only the button's look changes here. The click handler runs checkRequiredField again
        // before it sends anything.
        if (checkRequiredField()) {
            savebtn_banking_details.setBackground(getResources().getDrawable(R.drawable.orange_radius));
        } else {
            savebtn_banking_details.setBackground(getResources().getDrawable(R.drawable.orange_radius_opaque));
        }
    }

    /**
     * Returns true only when every label in requiredfieldList is not VISIBLE. The first visible
     * label stops the loop with false, and an empty list also gives false because flag starts
     * false. For example, with all labels GONE except req_address, the loop ends false.
     */
    private boolean checkRequiredField() {
        boolean flag = false;
        for (int i = 0; i < requiredfieldList.size(); i++) {
            TextView view = findViewById(requiredfieldList.get(i));
            if (view.getVisibility() == View.VISIBLE) {
                flag = false;
                break;
            } else {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only fields tagged "" (valid) switch between yellow focus and normal borders. A field
        // tagged "error" keeps its red background while focused.
        if (v.getTag().toString().equalsIgnoreCase("")) {
            if (hasFocus)
                v.setBackground(getResources().getDrawable(R.drawable.create_account_yellow_border));
            else v.setBackground(getResources().getDrawable(R.drawable.create_account_border));
        }
    }

    void ShowProgressDilog(Context context) {
        // Each call makes a new dialog and overwrites pDialog, so DismissProgress can reach only
        // the latest one.
        pDialog = new ProgressDialog(context);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // setContentView runs after show, so the custom progress layout replaces the dialog's
        // default content once its window exists.
        pDialog.setContentView(R.layout.layout_progress_dilog);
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
            // Revalidates the whole form on any edit, whichever field changed.
            validationCheck();
        }
    };

    void DismissProgress() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    void bankingDetailsRequest(String name, String address, String bankName, String accountNo, String instituteNo, String transitNo, String sin) {
        JSONRequestResponse bankingDetails = new JSONRequestResponse(this);
        Bundle data = new Bundle();
        // The vendor id comes from the cached login data, not from the form.
        data.putString("vendor_id", logindetails.getString("id", ""));
        data.putString("name", name);
        data.putString("address", address);
        data.putString("bank_name", bankName);
        data.putString("account_number", accountNo);
        data.putString("institution_number", instituteNo);
        data.putString("transit_number", transitNo);
        data.putString("sin", sin);
        try {
            // Copies every bundle entry into bankingInfo, so the cached copy uses the same keys as
            // the request. It also adds "deposit_form", the chosen path, which the request itself
            // sends as a file part.
            for (String key : data.keySet()) {
                bankingInfo.put(key, data.get(key));
            }
            bankingInfo.put("deposit_form", imgfilepath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Attaches the picked file to the POST under "deposit_form". imgfilepath starts as an
        // empty string, so this call also happens when no file was picked.
        if (imgfilepath != null) {
            bankingDetails.setFile("deposit_form", imgfilepath, Request.Method.POST);
        }
        ShowProgressDilog(this);
        MyVolley.init(this);
        // Answers arrive in SuccessResponse or ErrorResponse with id BANKING_DETAILS, and the
        // progress dialog stays up until then.
        bankingDetails.getResponse(Request.Method.POST, "https://api.vendorportal.example/portal/VendorApi/doCreatePaymentInfo", BANKING_DETAILS, this, data, false, logindetails.getString("access_token", ""));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_REQUEST_CODE) {
        }
    }

    /**
     * Fills the form from the cached "bank_data". A missing key or invalid JSON
     * throws and is caught, which can leave the form partly filled.
     */
    void setAllData() {
        try {
            JSONObject obj = new JSONObject(logindetails.getString("bank_data", ""));
            name_banking_details.setText(obj.getString("name"));
            address_banking_details.setText(obj.getString("address"));
            // The same cached address fills both address fields. Only the street field is
            // validated and sent.
            address_street_personalinfo.setText(obj.getString("address"));
            bank_name_banking_details.setText(obj.getString("bank_name"));
            edtSin.setText(obj.getString("sin"));
            account_number_banking_details.setText(obj.getString("account_number"));
            institute_number_banking_details.setText(obj.getString("institution_number"));
            transit_number_banking_details.setText(obj.getString("transit_number"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setAddressData(JSONObject obj) {
        try {
            // Treats both an empty value and the literal text "null" as no address and clears the
            // field. Any other value is copied as is.
            if (obj.getString("area").equalsIgnoreCase("") || obj.getString("area").equalsIgnoreCase("null")) {
                address_street_personalinfo.setText("");
            } else {
                address_street_personalinfo.setText(obj.getString("area"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void ErrorResponse(VolleyError error, int id) {
        DismissProgress();
        // TimeoutError and NoConnectionError are tested first. In Volley NoConnectionError is a
        // NetworkError, so listing it after NetworkError would change its message.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Constant.showErrorAlert(VendorPaymentDetailsEdit.this, "Connection Timed Out");
        } else if (error instanceof AuthFailureError) {
            Constant.showErrorAlert(VendorPaymentDetailsEdit.this, "Authorization failure");
        } else if (error instanceof ServerError) {
            Constant.showErrorAlert(VendorPaymentDetailsEdit.this, "Please retry after some time");
        } else if (error instanceof NetworkError) {
            // Any other VolleyError type only dismisses the progress dialog and shows nothing.
            Constant.showErrorAlert(VendorPaymentDetailsEdit.this, "Network Error");
        }
    }

    @Override
    public void SuccessResponse(JSONObject result, int id) {
        DismissProgress();
        if (id == BANKING_DETAILS) {
            try {
                System.out.println(result);
                // The status comparison ignores case. A missing "status" or "message" key throws
                // and is caught, so no toast is shown and the cache is left unchanged.
                if (result.getString("status").equalsIgnoreCase("success")) {
                    Toast.makeText(VendorPaymentDetailsEdit.this, "Your payment details has been submitted successfully ", Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = logindetails.edit();
                    // Stores what was sent, not what the server returns, as the new cached bank
                    // data that setAllData reads.
                    editor.putString("bank_data", bankingInfo.toString());
                    editor.apply();
                } else {
                    Toast.makeText(VendorPaymentDetailsEdit.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == PROFILE) {
            try {
                // Each getJSONObject throws if its key is missing or not an object. That skips the
                // remaining puts, apply and setAllData, so none of these entries are written.
                SharedPreferences.Editor editor = logindetails.edit();
                editor.putString("personalinfo", result.getJSONObject("personal_info").toString());
                editor.putString("companyInfo", result.getJSONObject("business_info").toString());
                editor.putString("serviceIDs", result.getJSONObject("service_info").toString());
                editor.putString("bank_data", result.getJSONObject("bank_info").toString());
                editor.putString("verifcationdetails", result.getJSONObject("document_info").toString());
                editor.apply();
                // Runs only after apply, so setAllData reads the "bank_data" just written from
                // "bank_info".
                setAllData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void SuccessResponseArray(JSONArray result, int id) {
        // An array reply is treated as a failure for either request and only logged.
        DismissProgress();
        Constant.showErrorAlert(this, "Please retry after some time");
        System.out.println(result);
    }

    @Override
    public void SuccessResponseRaw(String result, int id) {
        // A raw string reply is handled like an array reply: the generic retry alert is shown and
        // the text is logged.
        DismissProgress();
        Constant.showErrorAlert(this, "Please retry after some time");
        System.out.println(result);
    }

    /**
     * Keeps the personal and business boxes mutually exclusive and fills the street address from
     * the matching cached section: "personalinfo" for position 1, "companyInfo" for position 2.
     */
    public class MyCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        int position;

        MyCheckedChangeListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (position == 1) {
                if (isChecked) {
                    // The other box's listener is removed before it is unchecked and put back
                    // afterwards, so its own unchecked branch does not run during this change.
                    chBusiness.setOnCheckedChangeListener(null);
                    chBusiness.setChecked(false);
                    chBusiness.setOnCheckedChangeListener(new MyCheckedChangeListener(2));
                    try {
                        // Reads the cache written by the profile request. If it is absent, the
                        // empty string fails to parse and the exception is caught, leaving the
                        // address unchanged.
                        JSONObject obj = new JSONObject(logindetails.getString("personalinfo", ""));
                        setAddressData(obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Unchecking clears the address only when the other box is not checked as
                    // well. Because of the exclusion above, that is the case whenever the user
                    // unchecks the current choice.
                    if (chBusiness.isChecked()) {

                    } else
                        address_street_personalinfo.setText("");
                }
            } else if (position == 2) {
                if (isChecked) {
                    chPersonal.setOnCheckedChangeListener(null);
                    chPersonal.setChecked(false);
                    chPersonal.setOnCheckedChangeListener(new MyCheckedChangeListener(1));
                    try {
                        JSONObject obj = new JSONObject(logindetails.getString("companyInfo", ""));
                        setAddressData(obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (chPersonal.isChecked()) {
                    } else
                        address_street_personalinfo.setText("");
                }
            }

        }


    }


    class GooglePlacesAutocompleteAdapter extends ArrayAdapter implements Filterable {
        /**
         * Holds the latest suggestion list. It is replaced only in publishResults when the filter
         * produced values.
         */
        private ArrayList resultList;

        public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public String getItem(int position) {
            return String.valueOf(resultList.get(position));
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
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
                    // Called on the UI thread. The list is swapped only when values exist; a count
                    // above zero refreshes the dropdown, and zero or null results invalidate it.
                    if (results != null && results.values != null)
                        resultList = (ArrayList) results.values;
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
