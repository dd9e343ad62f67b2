/*
 * Lets the vendor tick services from a server-supplied grid, pick service cities in
 * CityListActivity and submit both. onCreate fetches all services, and when the reply arrives,
 * choices saved earlier under "serviceIDs" are ticked again. Save builds a comma-separated id list
 * of the ticked services and requires at least one and an accepted terms box. It then posts the
 * ids together with the city ids. On success the chosen ids and names are stored back under
 * "serviceIDs" and the banking step starts. The terms checkbox state lives in the static
 * Constant.SERVICE_DETAIL, so it survives reopening this screen.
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
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.tellero.Activity.Others.StripeAgreement;
import app.tellero.Activity.Others.TermsAndConditions;
import app.tellero.Adapter.ServiceListAdapter;
import app.tellero.Model.CityListModel;
import app.tellero.Model.ServiceModel;
import app.tellero.Model.ServiceSelectedVo;
import app.tellero.NetworkOperation.IJSONParseListener;
import app.tellero.NetworkOperation.JSONRequestResponse;
import app.tellero.NetworkOperation.MyVolley;
import app.tellero.R;
import app.tellero.Utils.Constant;
import app.tellero.Utils.NonScrollGridView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Onboarding step after the company info: the services the vendor offers and the cities served,
 * posted to the service-info endpoint. The vendor's profile copy of VendorServiceDetailEdit lists
 * services with an alphabet index; this step uses the plain grid of ServiceListAdapter.
 */
public class ServiceDetailsActivity extends AppCompatActivity implements IJSONParseListener {

    TextView backbtn_servicedetails, savebtn_servicedetails, cities_servicedetails, termsandconditions_text_servicedetails, vendor_small_name_servicedetails;
    CheckBox termsandconditions_servicedetails;
    NonScrollGridView gridview_servicedetails;
    CircleImageView vendor_small_profilepic_servicedetails;
    LinearLayout logout_layout_servicedetails;

    /**
     * GETALL_SERVICELIST and SEND_SERVICELIST tag network replies; CITY_LIST tags the
     * CityListActivity result.
     */
    int GETALL_SERVICELIST = 401;
    int SEND_SERVICELIST = 402;
    int CITY_LIST = 403;

    ProgressDialog pDialog;
    SharedPreferences logindetails;
    ArrayList<ServiceModel> serviceList;
    ServiceListAdapter serviceListAdapter;
    /**
     * The cities picked in CityListActivity, copied from its static cityIDsList.
     */
    ArrayList<CityListModel> cityList;
    /**
     * The id list of the last submission, kept so SuccessResponse can store it once the server
     * accepts it.
     */
    String serviceIDs = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_details);
        initView();
        setProfilePicture();
        getServiceList();

        gridview_servicedetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a cell flips its flag, and the adapter is refreshed so the cell redraws.
                serviceList.get(position).setIschecked(!serviceList.get(position).ischecked());
                serviceListAdapter.notifyDataSetChanged();
            }
        });
        cities_servicedetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CityListActivity preselects by city name, despite the extra's name.
                Intent intent = new Intent(ServiceDetailsActivity.this, CityListActivity.class);
                // Names are joined with commas and no spaces, for example "Toronto,Ottawa".
                intent.putExtra("cityIDs", joinCities(false));
                startActivityForResult(intent, CITY_LIST);
            }
        });
        termsandconditions_servicedetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Kept in a static field, which initView reads to restore the tick.
                Constant.SERVICE_DETAIL = ((CheckBox) view).isChecked();
            }
        });
        savebtn_servicedetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < serviceList.size(); i++) {
                    if (serviceList.get(i).ischecked()) {
                        // Ticked ids 3, 7 and 12 give "3,7,12": a comma goes before every id
                        // except the first.
                        ids.append(ids.length() == 0 ? "" : ",").append(serviceList.get(i).getId());
                    }
                }
                // Checked in this order, so with no service ticked the terms message is not shown.
                // No city is required.
                if (ids.length() == 0) {
                    Toast.makeText(ServiceDetailsActivity.this, "Please enter atleast one service ", Toast.LENGTH_SHORT).show();
                } else if (!termsandconditions_servicedetails.isChecked()) {
                    Toast.makeText(ServiceDetailsActivity.this, "Please accept terms and conditions", Toast.LENGTH_SHORT).show();
                } else {
                    sendServiceList(ids.toString());
                }
            }
        });
        backbtn_servicedetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        logout_layout_servicedetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.showPopupLogout(ServiceDetailsActivity.this, logout_layout_servicedetails);
            }
        });
    }

    void initView() {
        logindetails = getSharedPreferences("logindetails", MODE_PRIVATE);
        serviceList = new ArrayList<>();
        cityList = new ArrayList<>();
        backbtn_servicedetails = findViewById(R.id.backbtn_servicedetails);
        savebtn_servicedetails = findViewById(R.id.savebtn_servicedetails);
        cities_servicedetails = findViewById(R.id.cities_servicedetails);
        gridview_servicedetails = findViewById(R.id.gridview_servicedetails);
        termsandconditions_servicedetails = findViewById(R.id.termsandconditions_servicedetails);
        termsandconditions_text_servicedetails = findViewById(R.id.termsandconditions_text_servicedetails);
        vendor_small_name_servicedetails = findViewById(R.id.vendor_small_name_servicedetails);
        vendor_small_profilepic_servicedetails = findViewById(R.id.vendor_small_profilepic_servicedetails);
        logout_layout_servicedetails = findViewById(R.id.logout_layout_servicedetails);

        // serviceList is empty here; SuccessResponse fills it and calls notifyDataSetChanged.
        serviceListAdapter = new ServiceListAdapter(this, R.layout.child_servicedetails, serviceList);
        gridview_servicedetails.setAdapter(serviceListAdapter);
        termsandconditions_servicedetails.setChecked(Constant.SERVICE_DETAIL);
        customTextView(termsandconditions_text_servicedetails);
    }

    private void customTextView(TextView view) {
        SpannableStringBuilder ssb = new SpannableStringBuilder("I accept ");
        ssb.append("terms and conditions");
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(ServiceDetailsActivity.this, TermsAndConditions.class));
            }
        }, ssb.length() - "terms and conditions".length(), ssb.length(), 0);
        ssb.append(" of ");
        ssb.append("service agreement");
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(ServiceDetailsActivity.this, StripeAgreement.class));
            }
        }, ssb.length() - "service agreement".length(), ssb.length(), 0);
        // LinkMovementMethod passes taps on the ClickableSpans to their onClick; without it the
        // links would not respond.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    void setProfilePicture() {
        try {
            JSONObject personal_info = new JSONObject(logindetails.getString("personalinfo", ""));
            String image_url = personal_info.optString("image_url");
            // Same rule as the personal-info screen: "http" means load remotely, otherwise try the
            // value as a local file.
            if (image_url.contains("http")) {
                Picasso.with(this).load(image_url).resize(100, 100).centerCrop().into(vendor_small_profilepic_servicedetails);
            } else if (!image_url.equalsIgnoreCase("") && new File(image_url).exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(image_url);
                vendor_small_profilepic_servicedetails.setImageBitmap(bitmap);
            }
            // Runs only if the JSON parsed, so without stored info the header name stays empty.
            vendor_small_name_servicedetails.setText(personal_info.optString("first_name"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The chosen cities joined with commas: their ids for the server, or their names for
     * CityListActivity and the screen.
     */
    String joinCities(boolean ids) {
        StringBuilder cities = new StringBuilder();
        for (int i = 0; i < cityList.size(); i++) {
            // With ids true, cities with ids 4 and 9 give "4,9"; an empty list gives "".
            cities.append(i == 0 ? "" : ",").append(ids ? cityList.get(i).getId() : cityList.get(i).getName());
        }
        return cities.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any result code, so this screen always mirrors CityListActivity's static list.
        if (requestCode == CITY_LIST) {
            // CityListActivity leaves its list empty and answers RESULT_CANCELED when nothing is
            // checked.
            cityList = new ArrayList<>(CityListActivity.cityIDsList);
            // Shown with a space after each comma, for example "Toronto, Ottawa".
            cities_servicedetails.setText(cityList.isEmpty() ? "" : joinCities(false).replace(",", ", "));
        }
    }

    void getServiceList() {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle bundle = new Bundle();
        // Only the vendor id is sent; the reply comes back tagged GETALL_SERVICELIST.
        bundle.putString("vendor_id", logindetails.getString("id", ""));
        ShowProgressDilog(this);
        MyVolley.init(this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.vendorportal.example/app/VendorApi/getAllServices", GETALL_SERVICELIST, this, bundle, false,
                logindetails.getString("access_token", ""));
    }

    void sendServiceList(String service_ids) {
        serviceIDs = service_ids;
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle bundle = new Bundle();
        bundle.putString("vendor_id", logindetails.getString("id", ""));
        bundle.putString("service_ids", service_ids);
        // city_ids is built from the current cityList, which may be empty.
        bundle.putString("city_ids", joinCities(true));
        ShowProgressDilog(this);
        MyVolley.init(this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.vendorportal.example/app/VendorApi/doCreateServiceInfo", SEND_SERVICELIST, this, bundle, false,
                logindetails.getString("access_token", ""));
    }

    void ShowProgressDilog(Context context) {
        pDialog = new ProgressDialog(context);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }

    void DismissProgress() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        DismissProgress();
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
    public void SuccessResponse(JSONObject response, int requestCode) {
        DismissProgress();
        try {
            if (requestCode == GETALL_SERVICELIST) {
                // If the fetch's status is not success, the grid stays empty and no message is
                // shown.
                if (response.getString("status").equalsIgnoreCase("success")) {
                    JSONArray data = response.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        ServiceModel vo = new ServiceModel();
                        // getString throws if id or service_name is missing. The catch then skips
                        // the remaining services, setSavedServices and the grid refresh.
                        vo.setId(data.getJSONObject(i).getString("id"));
                        vo.setName(data.getJSONObject(i).getString("service_name"));
                        serviceList.add(vo);
                    }
                    // Must run after the list is filled and before notifyDataSetChanged, so the
                    // restored ticks draw on the first render.
                    setSavedServices();
                    serviceListAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == SEND_SERVICELIST) {
                if (response.getString("status").equalsIgnoreCase("success")) {
                    Toast.makeText(this, "Services Successfully submitted", Toast.LENGTH_SHORT).show();
                    // Stored in the form of the profile's service_info, which VendorServiceDetailEdit
                    // reads back as a ServiceSelectedVo.
                    JSONArray serviceNames = new JSONArray();
                    // Names are collected in grid order from the services ticked now, the same set
                    // whose ids went into serviceIDs.
                    for (int i = 0; i < serviceList.size(); i++) {
                        if (serviceList.get(i).ischecked()) {
                            serviceNames.put(serviceList.get(i).getName());
                        }
                    }
                    JSONObject serviceInfo = new JSONObject();
                    serviceInfo.put("service_ids", serviceIDs);
                    serviceInfo.put("serviceNames", serviceNames);
                    logindetails.edit().putString("serviceIDs", serviceInfo.toString()).apply();
                    // This activity is not finished, so back from banking returns here.
                    startActivity(new Intent(this, BankingDetailsActivity.class));
                } else {
                    Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the services saved earlier, matched by name as VendorServiceDetailEdit does. A saved
     * value that is not the service_info JSON checks nothing.
     */
    void setSavedServices() {
        try {
            // Gson returns null for an empty preference, so getServiceNames throws and the catch
            // leaves every service unticked.
            ServiceSelectedVo vo = new Gson().fromJson(logindetails.getString("serviceIDs", ""), ServiceSelectedVo.class);
            for (int i = 0; i < serviceList.size(); i++) {
                // Matching is by name, so a service renamed on the server no longer shows as
                // ticked.
                serviceList.get(i).setIschecked(vo.getServiceNames().contains(serviceList.get(i).getName()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void SuccessResponseArray(JSONArray response, int requestCode) {
        // Only a JSON object is expected, so an array or raw reply counts as a failure.
        DismissProgress();
        Constant.showErrorAlert(this, "Please retry after some time");
    }

    @Override
    public void SuccessResponseRaw(String response, int requestCode) {
        DismissProgress();
        Constant.showErrorAlert(this, "Please retry after some time");
    }
}
