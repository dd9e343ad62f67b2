/*
 * Collects and submits the vendor's personal details, then moves on to company info. onCreate
 * wires the views, records the required-field labels and fills the form from the stored
 * "personalinfo" JSON. Save runs checkRequiredField, and only if every required field has text
 * does personalInfoRequest post the fields, adding the picked photo as a file when one was saved.
 * A picked image is decoded through Constant.getCorrectlyOrientedImage, shown at once and written
 * to a JPEG in app storage, whose path goes into imgfilepath. The province comes from a popup
 * list: checkIsSelected maps the chosen position to a two-letter code. On success the returned
 * data replaces "personalinfo" and onPersonalInfoSaved runs. That method is protected, as are
 * setAllData and the dialog helpers, so a subclass can change them.
 */
package app.tellero.Activity.VendorDetails;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.tellero.Adapter.CityListPopupAdapter;
import app.tellero.CallBack.Citylistner;
import app.tellero.Model.CityListModel;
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
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * First onboarding step: the vendor's name, phone, photo, address and SIN, posted to the
 * personal-info endpoint. The server's copy is kept in the "logindetails" preferences under
 * "personalinfo", which the later steps read for their header and address.
 */
public class PersonalInfoActivity extends AppCompatActivity implements IJSONParseListener, View.OnFocusChangeListener, Citylistner {

    /**
     * Unit and SIN are the only inputs that checkRequiredField does not test.
     */
    EditText firstname_personalinfo, lastname_personalinfo, phone_personalinfo, address_unit_personalinfo, address_street_personalinfo,
            address_city_personalinfo, address_postal_personalinfo, sin_personalinfo;
    TextView address_province_personalinfo, savebtn_personalinfo, backbtn_personalinfo, vendor_small_name_personalinfo, tv_upload_photo_personalinfo;
    FrameLayout upload_picturelayout_personalinfo, address_province_layout_personalinfo;
    ImageView profile_picture_personalinfo;
    CircleImageView vendor_small_profilepic_personalinfo;
    LinearLayout main_layout_personalinfo, logout_layout_personalinfo;

    /**
     * PICK_IMAGE_REQUEST tags the image chooser's result in onActivityResult. CREATE_PERSONAL_INFO
     * tags the network reply in SuccessResponse.
     */
    int PICK_IMAGE_REQUEST = 1001;
    int CREATE_PERSONAL_INFO = 1002;

    ProgressDialog pDialog;
    protected SharedPreferences logindetails;
    /**
     * Kept so checkIsSelected can dismiss it; each opening replaces it with a new window.
     */
    PopupWindow popup;
    /**
     * The order of these label ids must match the fields array in checkRequiredField, index for
     * index.
     */
    ArrayList<Integer> requiredfieldList;
    /**
     * province_list feeds the popup and carries the checked flags. province_list_short holds the
     * codes at matching indexes, and a code is what fills the province field and the request.
     */
    ArrayList<CityListModel> province_list;
    ArrayList<CityListModel> province_list_short;
    /**
     * Local JPEG of the photo picked on this screen; "" sends the form without a file, so the
     * server keeps the photo it has.
     */
    String imgfilepath = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        // initView must run first, because setRequiredfieldList and setAllData use the lists and
        // views it creates.
        initView();
        setRequiredfieldList();
        setAllData();

        upload_picturelayout_personalinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // ACTION_GET_CONTENT with an image type lets any app that offers images answer.
                // The chosen image comes back to onActivityResult under PICK_IMAGE_REQUEST.
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
            }
        });
        address_province_layout_personalinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The yellow border marks the province box as active while its popup is open; the
                // popup's dismiss listener puts the normal border back.
                view.setBackground(getResources().getDrawable(R.drawable.yellow_edditext_border));
                showPopupCityList(PersonalInfoActivity.this, address_province_layout_personalinfo, province_list);
            }
        });
        savebtn_personalinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent while any required field is empty.
                if (checkRequiredField()) {
                    personalInfoRequest();
                }
            }
        });
        backbtn_personalinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        logout_layout_personalinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.showPopupLogout(PersonalInfoActivity.this, logout_layout_personalinfo);
            }
        });
    }

    void initView() {
        logindetails = getSharedPreferences("logindetails", MODE_PRIVATE);
        requiredfieldList = new ArrayList<>();
        province_list = new ArrayList<>();
        province_list_short = new ArrayList<>();
        firstname_personalinfo = findViewById(R.id.firstname_personalinfo);
        lastname_personalinfo = findViewById(R.id.lastname_personalinfo);
        phone_personalinfo = findViewById(R.id.phone_personalinfo);
        address_unit_personalinfo = findViewById(R.id.address_unit_personalinfo);
        address_street_personalinfo = findViewById(R.id.address_street_personalinfo);
        address_city_personalinfo = findViewById(R.id.address_city_personalinfo);
        address_province_personalinfo = findViewById(R.id.address_province_personalinfo);
        address_province_layout_personalinfo = findViewById(R.id.address_province_layout_personalinfo);
        address_postal_personalinfo = findViewById(R.id.address_postal_personalinfo);
        sin_personalinfo = findViewById(R.id.sin_personalinfo);
        upload_picturelayout_personalinfo = findViewById(R.id.upload_picturelayout_personalinfo);
        profile_picture_personalinfo = findViewById(R.id.profile_picture_personalinfo);
        tv_upload_photo_personalinfo = findViewById(R.id.tv_upload_photo_personalinfo);
        savebtn_personalinfo = findViewById(R.id.savebtn_personalinfo);
        backbtn_personalinfo = findViewById(R.id.backbtn_personalinfo);
        main_layout_personalinfo = findViewById(R.id.main_layout_personalinfo);
        vendor_small_name_personalinfo = findViewById(R.id.vendor_small_name_personalinfo);
        vendor_small_profilepic_personalinfo = findViewById(R.id.vendor_small_profilepic_personalinfo);
        logout_layout_personalinfo = findViewById(R.id.logout_layout_personalinfo);
        // Registers this activity as the focus listener of every EditText under the main layout,
        // at any nesting depth, so onFocusChange can swap their borders.
        GetAllEditText(main_layout_personalinfo);

        // Parallel lists: the full name shown in the popup at position i has its code at i.
        String[][] provinces = {{"Alberta", "AB"}, {"British Columbia", "BC"}, {"Manitoba", "MB"}, {"New Brunswick", "NB"},
                {"Newfoundland and Labrador", "NL"}, {"Northwest Territories", "NT"}, {"Nova Scotia", "NS"}, {"Nunavut", "NU"},
                {"Ontario", "ON"}, {"Prince Edward Island", "PE"}, {"Quebec", "QC"}, {"Saskatchewan", "SK"}, {"Yukon", "YT"}};
        // For example, index 8 adds Ontario to the popup list and ON to the code list, so picking
        // row 8 puts ON in the province field.
        for (String[] province : provinces) {
            province_list.add(new CityListModel(province[0], false));
            province_list_short.add(new CityListModel(province[1], false));
        }
    }

    private void GetAllEditText(ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof EditText) {
                child.setOnFocusChangeListener(this);
            } else if (child instanceof ViewGroup) {
                GetAllEditText((ViewGroup) child);
            }
        }
    }

    /**
     * Ids of the "required" labels, in the order of the fields checkRequiredField tests.
     */
    void setRequiredfieldList() {
        requiredfieldList.add(R.id.req_fld_firstname_personalinfo);
        requiredfieldList.add(R.id.req_fld_lastname_personalinfo);
        requiredfieldList.add(R.id.req_fld_phone_personalinfo);
        requiredfieldList.add(R.id.req_fld_street_personalinfo);
        requiredfieldList.add(R.id.req_fld_city_personalinfo);
        requiredfieldList.add(R.id.req_fld_province_personalinfo);
        requiredfieldList.add(R.id.req_fld_postal_personalinfo);
    }

    /**
     * Shows the label of every empty required field and hides the others; true when none is
     * shown.
     */
    boolean checkRequiredField() {
        // Index i here pairs with index i of requiredfieldList. The province TextView counts as
        // filled only after a pick or a stored value.
        TextView[] fields = {firstname_personalinfo, lastname_personalinfo, phone_personalinfo, address_street_personalinfo,
                address_city_personalinfo, address_province_personalinfo, address_postal_personalinfo};
        boolean flag = true;
        for (int i = 0; i < fields.length; i++) {
            TextView label = findViewById(requiredfieldList.get(i));
            // Text that is only whitespace counts as empty: "  " in the phone box shows the phone
            // label. Labels are updated on every call, so a field fixed since the last try has its
            // label hidden again.
            if (fields[i].getText().toString().trim().equalsIgnoreCase("")) {
                label.setVisibility(View.VISIBLE);
                flag = false;
            } else {
                label.setVisibility(View.GONE);
            }
        }
        // The loop never stops early, so every missing field is marked in one pass.
        return flag;
    }

    //=================Show PopUp To Choose Province================================
    public void showPopupCityList(final Activity context, FrameLayout anchorView, ArrayList<CityListModel> listdata) {
        LinearLayout viewGroup = context.findViewById(R.id.total_view_cityservice);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.popup_cityservice, viewGroup);

        ListView lv = layout.findViewById(R.id.listview_cityservice);
        // checkIsSelected, this activity's Citylistner method, maps the chosen position to a code
        // and closes this popup.
        lv.setAdapter(new CityListPopupAdapter(context, R.layout.child_popup_cityservice, listdata, "province"));

        popup = new PopupWindow(context);
        popup.setContentView(layout);
        // The popup is as wide as the anchor box and drops down below it. Being focusable, it
        // closes on back, and the dismiss listener then restores the border.
        popup.setWidth(anchorView.getWidth());
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                address_province_layout_personalinfo.setBackground(getResources().getDrawable(R.drawable.create_account_border));
            }
        });
        // A non-null background is what lets a touch outside the popup dismiss it on older
        // platform versions.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAsDropDown(anchorView);
    }

    @Override
    public void checkIsSelected(boolean isselected, int pos, String viewID) {
        // pos indexes both parallel lists: the code at pos is shown, and only row pos stays
        // checked, so the popup marks the current choice the next time it opens.
        address_province_personalinfo.setText(province_list_short.get(pos).getName());
        for (int i = 0; i < province_list.size(); i++) {
            province_list.get(i).setIsChecked(i == pos);
        }
        popup.dismiss();
    }

    //==============================set all data from sharedpref============================================
    protected void setAllData() {
        try {
            // With nothing stored, new JSONObject throws and the catch leaves the form blank.
            // Missing keys become "" through optString.
            JSONObject personalinfo = new JSONObject(logindetails.getString("personalinfo", ""));
            firstname_personalinfo.setText(personalinfo.optString("first_name"));
            lastname_personalinfo.setText(personalinfo.optString("last_name"));
            phone_personalinfo.setText(personalinfo.optString("phone"));
            address_unit_personalinfo.setText(personalinfo.optString("unit"));
            address_street_personalinfo.setText(personalinfo.optString("area"));
            address_city_personalinfo.setText(personalinfo.optString("city"));
            address_province_personalinfo.setText(personalinfo.optString("province"));
            address_postal_personalinfo.setText(personalinfo.optString("postal"));
            sin_personalinfo.setText(personalinfo.optString("sin"));
            vendor_small_name_personalinfo.setText(personalinfo.optString("first_name"));

            String image_url = personalinfo.optString("image_url");
            // A value containing "http" is treated as remote and loaded by Picasso at 100 px for
            // the header and 200 px for the form. Any other non-empty value is tried as a local
            // file path, such as one SaveImageToFiles wrote. If neither loads, the upload prompt
            // stays.
            if (image_url.contains("http")) {
                Picasso.with(this).load(image_url).resize(100, 100).centerCrop().into(vendor_small_profilepic_personalinfo);
                Picasso.with(this).load(image_url).resize(200, 200).centerCrop().into(profile_picture_personalinfo);
                showPhoto();
            } else if (!image_url.equalsIgnoreCase("") && new File(image_url).exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(image_url);
                vendor_small_profilepic_personalinfo.setImageBitmap(bitmap);
                profile_picture_personalinfo.setImageBitmap(bitmap);
                showPhoto();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the upload prompt for the picture view; nothing on this screen reverses it.
     */
    void showPhoto() {
        profile_picture_personalinfo.setVisibility(View.VISIBLE);
        tv_upload_photo_personalinfo.setVisibility(View.GONE);
    }

    //  ===========================set api request in personal info api==========================================
    void personalInfoRequest() {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle bundle = new Bundle();
        // Every field is sent as the text now in its box, empty optional ones included.
        bundle.putString("vendor_id", logindetails.getString("id", ""));
        bundle.putString("first_name", firstname_personalinfo.getText().toString());
        bundle.putString("last_name", lastname_personalinfo.getText().toString());
        bundle.putString("phone", phone_personalinfo.getText().toString());
        bundle.putString("unit", address_unit_personalinfo.getText().toString());
        bundle.putString("area", address_street_personalinfo.getText().toString());
        bundle.putString("city", address_city_personalinfo.getText().toString());
        // After a pick from the popup this is the two-letter code, for example "ON", not the full
        // name.
        bundle.putString("province", address_province_personalinfo.getText().toString());
        bundle.putString("postal", address_postal_personalinfo.getText().toString());
        bundle.putString("sin", sin_personalinfo.getText().toString());
        // Only a photo picked and saved in this session is attached, as profile_image. A failed
        // save leaves the path "", so no file is sent.
        if (!imgfilepath.equalsIgnoreCase("")) {
            jsonRequestResponse.setFile("profile_image", imgfilepath, 1);
        }
        ShowProgressDilog(this);
        MyVolley.init(this);
        // The reply comes back through SuccessResponse or ErrorResponse tagged
        // CREATE_PERSONAL_INFO.
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.vendorportal.example/app/VendorApi/doCreatePersonalInfo", CREATE_PERSONAL_INFO, this, bundle, false,
                logindetails.getString("access_token", ""));
    }

    /**
     * Runs once the server has taken the personal info: onboarding goes on to the company step.
     */
    protected void onPersonalInfoSaved() {
        // This activity is not finished, so back from the company step returns to the saved form.
        startActivity(new Intent(this, CompanyInfoActivity.class));
    }

    protected void ShowProgressDilog(Context context) {
        // The dialog is shown before its content is set, so the custom layout replaces the default
        // one. It cannot be cancelled, so every callback must call DismissProgress.
        pDialog = new ProgressDialog(context);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }

    protected void DismissProgress() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a reply without an image URI, changes nothing.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                Bitmap bitmap = Constant.getCorrectlyOrientedImage(this, data.getData());
                profile_picture_personalinfo.setImageBitmap(bitmap);
                showPhoto();
                // The file name is the current time in milliseconds, so each pick writes a new
                // JPEG rather than overwriting the last one.
                imgfilepath = SaveImageToFiles(String.valueOf(System.currentTimeMillis()), bitmap);
            } catch (IOException e) {
                // A decode failure leaves the earlier preview and imgfilepath as they were.
                e.printStackTrace();
            }
        }
    }

    //==============================To Save Bitmap To internal storage================================================
    private String SaveImageToFiles(String filename, Bitmap bitmap) {
        // Files go into a subfolder of the app's private files directory, created on first use.
        // mkdir makes only that last level, which is enough because getFilesDir already exists.
        File direct = new File(getFilesDir() + "/Hobupro/");
        if (!direct.exists()) {
            direct.mkdir();
        }
        File file = new File(direct, filename + ".jpg");
        try {
            FileOutputStream fOut = new FileOutputStream(file);
            // JPEG at quality 90 out of 100. The returned absolute path is what setFile later
            // uploads. Any IOException returns "", so the caller sends no file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            return "";
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A focused box gets the yellow border, and a box that loses focus gets the default
        // background back.
        if (hasFocus) {
            v.setBackground(getResources().getDrawable(R.drawable.yellow_edditext_border));
        } else {
            v.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
        }
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestcode) {
        DismissProgress();
        // As in the other onboarding screens, timeouts and lost connections share one message, and
        // error types not listed show no alert.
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
    public void SuccessResponse(JSONObject response, int requestcode) {
        DismissProgress();
        // Replies to other request codes are ignored.
        if (requestcode == CREATE_PERSONAL_INFO) {
            System.out.println("Create personal info response -- " + response.toString());
            try {
                if (response.getString("status").equalsIgnoreCase("success")) {
                    Toast.makeText(this, "Your personal info has been submitted successfully ", Toast.LENGTH_SHORT).show();
                    // The server's data object, not the typed values, becomes the stored copy.
                    // Later steps and a reopened form therefore show what the server kept,
                    // including its image_url.
                    logindetails.edit().putString("personalinfo", response.getJSONObject("data").toString()).apply();
                    onPersonalInfoSaved();
                } else {
                    // The form stays as typed so the user can correct it and send again.
                    Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // A reply without status or data is only logged; the form stays open and no
                // message is shown.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void SuccessResponseArray(JSONArray response, int requestcode) {
        // Only a JSON object is expected, so an array or raw reply counts as a failure.
        DismissProgress();
        Constant.showErrorAlert(this, "Please retry after some time");
    }

    @Override
    public void SuccessResponseRaw(String response, int requestcode) {
        DismissProgress();
        Constant.showErrorAlert(this, "Please retry after some time");
    }
}
