/*
 * Lets a vendor edit which services they offer: it loads the full service catalogue from the
 * server, ticks the ones already saved for the vendor, and posts the chosen IDs back. When no
 * saved selection is stored in the "logindetails" preferences, the vendor profile is fetched first
 * and its service_info is cached there, and only then is the catalogue requested. Every network
 * call goes through JSONRequestResponse with this activity as listener, and SuccessResponse tells
 * the replies apart by integer request code. serviceList is the shared state: the catalogue reply
 * fills it, list clicks toggle its flags, and the save click reads it. A separate dialog lets the
 * vendor ask for a service that is not in the catalogue.
 */
package app.tellero.Activity.VendorProfile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.tellero.Activity.Others.StripeAgreement;
import app.tellero.Activity.Others.TermsAndConditions;
import app.tellero.Adapter.RecyclerViewAdapter;
import app.tellero.Model.AlphabetItem;
import app.tellero.Model.ServiceModel;
import app.tellero.Model.ServiceSelectedVo;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class VendorServiceDetailEdit extends AppCompatActivity implements IJSONParseListener, RecyclerViewAdapter.ClickListener {

    ImageView backbtn_servicedetails;
    TextView savebtn_servicedetails;
    CheckBox termsandconditions_servicedetails;
    TextView termsandconditions_text_servicedetails;
    ProgressDialog pDialog;
    /**
     * Request codes passed with each call and handed back in the callbacks, so SuccessResponse can
     * route a reply to the right branch; they only need to differ from each other.
     */
    int GETALL_SERVICELIST = 401;
    int SEND_SERVICELIST = 402;
    int PROFILE = 909;
    int SERVICE_ADD = 9098;
    SharedPreferences logindetails;
    /**
     * Catalogue entries with their checked flags; filled only by the GETALL_SERVICELIST reply,
     * toggled by onItemClick and read when saving.
     */
    ArrayList<ServiceModel> serviceList;
    RecyclerViewAdapter recyclerViewAdapter;
    IndexFastScrollRecyclerView fast_scroller_recycler;
    /**
     * Reused buffer for the comma-joined IDs; it is cleared at the start of every save click.
     */
    StringBuilder serviceIDs;
    FloatingActionButton btnAdd;
    EditText edtSearch;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the activity's views pick up its font
        // settings.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_service_detail_edit);
        // initView has to run first: it loads logindetails and creates serviceList and the
        // adapter, which everything below relies on.
        initView();

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Reads the recyclerViewAdapter field on every edit, so filtering always goes to
                // whichever adapter is attached at that moment, including after it is replaced.
                recyclerViewAdapter.getFilter().filter(s);
            }
        });


        // Without stored services the profile is fetched first to fill them in
        if (logindetails.getString("serviceIDs", "").equalsIgnoreCase("")) {
            getProfileInfo();
        } else {
            getServiceList();
        }


        savebtn_servicedetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared first so repeated taps don't pile up IDs from earlier clicks.
                serviceIDs.setLength(0);
                for (int i = 0; i < serviceList.size(); i++) {
                    if (serviceList.get(i).ischecked()) {
                        // Every checked ID is followed by a comma; with IDs 3 and 7 checked the
                        // buffer becomes "3,7,".
                        serviceIDs.append(serviceList.get(i).getId()).append(",");
                    }
                }

                // An empty buffer means no service is checked, which is tested before the terms
                // box.
                if (serviceIDs.toString().equalsIgnoreCase("")) {
                    Toast.makeText(VendorServiceDetailEdit.this, "Please enter atleast one service ", Toast.LENGTH_SHORT).show();
                } else if (!termsandconditions_servicedetails.isChecked()) {
                    Toast.makeText(VendorServiceDetailEdit.this, "Please accept terms and conditions", Toast.LENGTH_SHORT).show();
                } else {
                    // Drops the final comma, turning "3,7," into "3,7"; the buffer is non-empty on
                    // this path, so length - 1 is never negative.
                    String send_id_string = serviceIDs.toString().substring(0, serviceIDs.toString().length() - 1);
                    sendServiceList(send_id_string);
                }
            }
        });


        backbtn_servicedetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        termsandconditions_servicedetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Kept in a static flag so initView can restore the box when the screen is opened
                // again.
                Constant.SERVICE_DETAIL = ((CheckBox) view).isChecked();

                // The save button only looks active with the box ticked and at least one service
                // checked; it stays clickable either way, and the save click does its own checks.
                if (((CheckBox) view).isChecked() && checkMinimumServiceSelected()) {
                    savebtn_servicedetails.setBackground(getResources().getDrawable(R.drawable.orange_radius));

                } else {
                    savebtn_servicedetails.setBackground(getResources().getDrawable(R.drawable.orange_radius_opaque));

                }
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(VendorServiceDetailEdit.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Not cancelable, so only the cancel icon or a non-empty request closes the
                // dialog.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_service_add);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                ImageView imgCancel = dialog.findViewById(R.id.imgCancel);
                final EditText edtService = dialog.findViewById(R.id.edtService);
                Button btnRequest = dialog.findViewById(R.id.btnRequest);

                imgCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                btnRequest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only a completely empty field is rejected; otherwise the text is sent as
                        // typed.
                        if (edtService.getText().toString().equalsIgnoreCase("")) {
                            edtService.setError("can not be blank");
                            edtService.requestFocus();
                        } else {
                            dialog.dismiss();
                            // Dismissed before the call, which then shows the progress dialog
                            // until the SERVICE_ADD reply arrives.
                            callRequestService(edtService.getText().toString());
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Posts the vendor id and the typed service name with the stored access token; the reply comes
     * back to SuccessResponse under SERVICE_ADD.
     */
    private void callRequestService(String serviceName) {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle bundle = new Bundle();
        bundle.putString("vendor_id", logindetails.getString("id", ""));
        bundle.putString("service_name", serviceName);
        MyVolley.init(VendorServiceDetailEdit.this);
        ShowProgressDilog(VendorServiceDetailEdit.this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://api.vendorportal.example/v1/VendorApi/doRequestNewService", SERVICE_ADD, VendorServiceDetailEdit.this, bundle, false, logindetails.getString("access_token", ""));
    }

    /**
     * Requests the whole vendor profile; the PROFILE branch caches its sections in preferences and
     * then chains getServiceList.
     */
    private void getProfileInfo() {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle bundle = new Bundle();
        bundle.putString("vendor_id", logindetails.getString("id", ""));
        MyVolley.init(VendorServiceDetailEdit.this);
        ShowProgressDilog(VendorServiceDetailEdit.this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://api.vendorportal.example/v1/VendorApi/getVendorProfile", PROFILE, VendorServiceDetailEdit.this, bundle, false, logindetails.getString("access_token", ""));
    }

    void initView() {
        // Loaded before anything else because onCreate reads serviceIDs from these preferences
        // right after initView returns.
        logindetails = getSharedPreferences("logindetails", MODE_PRIVATE);
        serviceIDs = new StringBuilder();
        serviceList = new ArrayList<>();

        backbtn_servicedetails = findViewById(R.id.backbtn_servicedetails);
        savebtn_servicedetails = findViewById(R.id.savebtn_servicedetails);
        termsandconditions_servicedetails = findViewById(R.id.termsandconditions_servicedetails);
        termsandconditions_text_servicedetails = findViewById(R.id.termsandconditions_text_servicedetails);
        fast_scroller_recycler = findViewById(R.id.fast_scroller_recycler);
        btnAdd = findViewById(R.id.btnAdd);
        edtSearch = findViewById(R.id.edtSearch);

        customTextView(termsandconditions_text_servicedetails);

        // Restores the box from the static flag that the checkbox click and setallData write.
        termsandconditions_servicedetails.setChecked(Constant.SERVICE_DETAIL);

        // serviceList is still empty at this point, so the check returns false and the button
        // always starts with its faded background.
        if (checkMinimumServiceSelected() && termsandconditions_servicedetails.isChecked()) {
            savebtn_servicedetails.setBackground(getResources().getDrawable(R.drawable.orange_radius));

        } else {
            savebtn_servicedetails.setBackground(getResources().getDrawable(R.drawable.orange_radius_opaque));

        }

        // Initialize our adapter.
        recyclerViewAdapter = new RecyclerViewAdapter();
        // Setup the IndexFastScrollRecyclerView
        fast_scroller_recycler.setIndexBarVisibility(true);
        fast_scroller_recycler.setLayoutManager(new LinearLayoutManager(this));
        // The replacement adapters get this activity through their constructor instead.
        recyclerViewAdapter.setOnItemClickListener(this);
    }

    /**
     * Builds the consent sentence with two tappable links; each span range is counted back from
     * the builder's length right after the matching append.
     */
    private void customTextView(TextView termsandconditions_text_servicedetails) {


        SpannableStringBuilder ssb = new SpannableStringBuilder("I accept  ");
        ssb.append("terms and conditions");
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VendorServiceDetailEdit.this, TermsAndConditions.class);
                startActivity(intent);
            }
        }, ssb.length() - 20, ssb.length(), 0);

        ssb.append(" of ");
        // Fixed start 32, with the end at the current length of 34 after the four characters of "
        // of " were appended.
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)), 32, ssb.length(), 0);


        ssb.append("service agreement");
        // The 17 characters take the length from 34 to 51, so this span covers 34 to 51 and opens
        // StripeAgreement.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VendorServiceDetailEdit.this, StripeAgreement.class);
                startActivity(intent);
            }
        }, ssb.length() - 17, ssb.length(), 0);

        // LinkMovementMethod is what passes taps to the ClickableSpans; without it the links would
        // be drawn but would not respond.
        termsandconditions_text_servicedetails.setMovementMethod(LinkMovementMethod.getInstance());
        termsandconditions_text_servicedetails.setText(ssb, TextView.BufferType.SPANNABLE);

    }

    /**
     * Takes the cached service_info JSON and marks each catalogue entry whose name matches one of
     * its service names, ignoring case, then attaches a new adapter. Matching is by name, not id,
     * and every entry is compared with every saved name.
     */
    void setallData(String s) {
        Gson gson = new Gson();
        ServiceSelectedVo vo = gson.fromJson(s, ServiceSelectedVo.class);
        boolean any_one_checked = false;

        for (int i = 0; i < serviceList.size(); i++) {
            for (int j = 0; j < vo.getServiceNames().size(); j++) {
                if (serviceList.get(i).getName().equalsIgnoreCase(vo.getServiceNames().get(j))) {
                    serviceList.get(i).setIschecked(true);
                    if (!any_one_checked) any_one_checked = true;
                }
            }
        }


        // An existing selection counts as prior consent, so the terms box and the static flag are
        // set; on this path the check below always passes and the button gets its active
        // background.
        if (any_one_checked) {
            Constant.SERVICE_DETAIL = true;
            termsandconditions_servicedetails.setChecked(true);

            if (checkMinimumServiceSelected() && termsandconditions_servicedetails.isChecked()) {
                savebtn_servicedetails.setBackground(getResources().getDrawable(R.drawable.orange_radius));

            } else {
                savebtn_servicedetails.setBackground(getResources().getDrawable(R.drawable.orange_radius_opaque));

            }

        }


        // A fresh adapter is built on the updated list and attached to the fast-scroll view.
        recyclerViewAdapter = new RecyclerViewAdapter(serviceList, this);
        fast_scroller_recycler.setAdapter(recyclerViewAdapter);


    }

    /**
     * True as soon as any entry is checked, and false for an empty list; the loop does not stop
     * early.
     */
    boolean checkMinimumServiceSelected() {
        boolean flag = false;
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).ischecked()) {
                flag = true;
            }
        }
        return flag;
    }

    void getServiceList() {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle bundle = new Bundle();
        bundle.putString("vendor_id", logindetails.getString("id", ""));
        // Shows the progress dialog before the call; every callback starts with DismissProgress to
        // close it.
        ShowProgressDilog(VendorServiceDetailEdit.this);
        MyVolley.init(VendorServiceDetailEdit.this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://api.vendorportal.example/v1/VendorApi/getAllServices", GETALL_SERVICELIST, VendorServiceDetailEdit.this, bundle, false, logindetails.getString("access_token", ""));
    }

    /**
     * send_id_string is the comma-separated list built by the save click, for example "3,7".
     */
    void sendServiceList(String send_id_string) {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle bundle = new Bundle();
        bundle.putString("vendor_id", logindetails.getString("id", ""));
        bundle.putString("service_ids", send_id_string);
        ShowProgressDilog(VendorServiceDetailEdit.this);
        MyVolley.init(VendorServiceDetailEdit.this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://api.vendorportal.example/v1/VendorApi/doCreateServiceInfo", SEND_SERVICELIST, VendorServiceDetailEdit.this, bundle, false, logindetails.getString("access_token", ""));
    }


    /**
     * Creates a new ProgressDialog on each call and overwrites pDialog, so DismissProgress only
     * closes the latest one. The custom layout is set after show(), once the dialog has built its
     * own view, and sits on a transparent window background.
     */
    void ShowProgressDilog(Context context) {
        pDialog = new ProgressDialog(context);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);

    }


    void DismissProgress() {
        // pDialog is null before any request has been made, and the isShowing check makes a second
        // call do nothing.
        if (pDialog != null) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }


    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        DismissProgress();
        // Timeout and no-connection errors are tested before NetworkError, because in Volley
        // NoConnectionError is a subclass of it, so they get the timeout message. Any other error
        // type only closes the progress dialog.
        if (error instanceof TimeoutError || error instanceof
                NoConnectionError) {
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
    public void SuccessResponse(JSONObject response, int requestCode) {
        DismissProgress();
        // Builds unchecked ServiceModel entries from data. A non-success status leaves serviceList
        // empty, and a bad element stops parsing but keeps the entries added before it.
        if (requestCode == GETALL_SERVICELIST) {
            System.out.println("Servicelist Response --- " + response.toString());

            try {
                if (response.getString("status").equalsIgnoreCase("success")) {
                    JSONArray data = response.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObject = data.getJSONObject(i);
                        ServiceModel vo = new ServiceModel();
                        vo.setId(jsonObject.getString("id"));
                        vo.setName(jsonObject.getString("service_name"));
                        vo.setIschecked(false);
                        serviceList.add(vo);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            ArrayList<AlphabetItem> mAlphabetItems = new ArrayList<>();
            List<String> strAlphabets = new ArrayList<>();
            for (int i = 0; i < serviceList.size(); i++) {
                String name = serviceList.get(i).getName();
                if (name == null || name.trim().isEmpty())
                    continue;

                String word = name.substring(0, 1);
                if (!strAlphabets.contains(word)) {
                    strAlphabets.add(word);
                    mAlphabetItems.add(new AlphabetItem(i, word, false));
                }
            }

            // With a cached selection, the saved services are ticked in setallData; otherwise the
            // plain list is shown.
            if (!logindetails.getString("serviceIDs", "").equalsIgnoreCase("")) {
                String s = logindetails.getString("serviceIDs", "");

                // Removes one trailing comma before the value is parsed as JSON.
                if (s.endsWith(",")) {
                    s = s.substring(0, s.length() - 1);
                }
                setallData(s);
            } else {
                recyclerViewAdapter = new RecyclerViewAdapter(serviceList, this);
                fast_scroller_recycler.setAdapter(recyclerViewAdapter);
            }


        } else if (requestCode == SEND_SERVICELIST) {
            // Submitting does not reload the list or leave the screen; it only reports success and
            // clears the cache.
            System.out.println("Send Servicelist Response --- " + response.toString());

            try {
                if (response.getString("status").equalsIgnoreCase("success")) {
                    Toast.makeText(VendorServiceDetailEdit.this, "Services Successfully submitted", Toast.LENGTH_SHORT).show();

                    SharedPreferences.Editor editor = logindetails.edit();
                    // Dropped rather than rewritten, so the next visit stores the profile's
                    // service_info again, the form setallData parses.
                    editor.remove("serviceIDs");
                    editor.apply();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (requestCode == PROFILE) {
            System.out.println("Response for Vendor profile ---- " + response.optString("status"));
            try {
                // Every section has to be present: a missing one makes getJSONObject throw, so
                // apply is never reached, nothing is saved and getServiceList is not called.
                SharedPreferences.Editor editor = logindetails.edit();
                editor.putString("personalinfo", response.getJSONObject("personal_info").toString());
                editor.putString("companyInfo", response.getJSONObject("business_info").toString());
                // service_info is stored under serviceIDs as a JSON object string, which
                // setallData later parses as ServiceSelectedVo.
                editor.putString("serviceIDs", response.getJSONObject("service_info").toString());
                editor.putString("bank_data", response.getJSONObject("bank_info").toString());
                editor.putString("verifcationdetails", response.getJSONObject("document_info").toString());
                editor.apply();
                // Chained only after the cache is written, so the GETALL_SERVICELIST reply finds
                // serviceIDs set and ticks the saved services.
                getServiceList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == SERVICE_ADD) {
            System.out.println("Response for Vendor profile ---- " + response.toString());
            try {
                // Shows the server's message as it is; if the message field is missing, the
                // exception is caught and no toast appears.
                Toast.makeText(VendorServiceDetailEdit.this, response.getString("message"), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void SuccessResponseArray(JSONArray response, int requestCode) {
        // An array reply is treated as a failure for every request code: the progress dialog
        // closes and the retry alert is shown.
        DismissProgress();
        Constant.showErrorAlert(this, "Please retry after some time");
        System.out.println("Servicelist Response --- " + response.toString());

    }

    @Override
    public void SuccessResponseRaw(String response, int requestCode) {
        // A raw string reply is handled the same way as an array reply.
        DismissProgress();
        Constant.showErrorAlert(this, "Please retry after some time");
        System.out.println("Servicelist Response --- " + response);
    }

    @Override
    public void onItemClick(String serviceId) {
        // Flips the checked flag of every entry with the given id, then redraws the whole list so
        // the checkboxes match the flags.
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).getId().equals(serviceId)) {
                serviceList.get(i).setIschecked(!serviceList.get(i).ischecked());
            }
        }
        recyclerViewAdapter.notifyDataSetChanged();
    }
}
