/*
 * Lets a vendor fill in a business profile (business name, address, business and HST numbers,
 * business type and a logo) and send it to the server. On start it binds the views and fills the
 * fields from the "companyInfo" JSON kept in the "logindetails" preferences. It also shows the
 * user's name and avatar from "personalinfo". A logo taken by camera or picked from the gallery
 * goes through a crop activity, and the cropped bitmap is saved as a JPEG in app storage, with its
 * path kept in imgfilepath. Saving sends the fields and that path as a POST; only a "success"
 * status stores the same values locally and moves on to ServiceDetailsActivity. Province and
 * business type come from popup lists whose choices come back through checkIsSelected, which
 * shares the single popup field with the other popups.
 */
package app.tellero.Activity.VendorDetails;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Serves as its own network listener for the save request, as the focus listener of each EditText
 * found under the main layout, and as the selection callback of both popup lists.
 */
public class CompanyInfoActivity extends AppCompatActivity implements IJSONParseListener, View.OnFocusChangeListener, Citylistner {

    ImageView profile_picture_companyinfo;
    EditText businessname_companyinfo, address_unit_companyinfo, address_street_companyinfo, address_city_companyinfo, address_postal_companyinfo,
            businessnumber_companyinfo, hstnumber_companyinfo;
    TextView address_province_companyinfo, savebtn_companyinfo, backbtn_companyinfo;
    /**
     * Request codes keep the three flows apart: the first two are matched in onActivityResult to
     * start cropping, and the third tags the save request so SuccessResponse only acts on that
     * call.
     */
    int CAMERA_REQUEST = 2001;
    int PICK_IMAGE_REQUEST = 2002;
    int CREATE_BUSINESS_PROFILE = 2003;


    FrameLayout upload_picturelayout_companyinfo, address_province_layout_personalinfo;
    RadioButton radiobtn_personaladd_companyinfo;
    LinearLayout main_layout_companyinfo;
    TextView tv_compnay_info_upload_logo_text;
    TextView vendor_small_name_companyinfo,businessname,infoImage;

   CircleImageView vendor_small_profilepic_companyinfo;
    LinearLayout logout_layout_companyinfo;
    ProgressDialog pDialog;
    /**
     * Local path of the logo to upload. It starts empty and is set from the stored profile in
     * setAllData, by a finished crop, by the old-device camera path or by the crop popup.
     * SaveImageToFiles puts "" here when writing fails.
     */
    String imgfilepath = "";


    /**
     * Holds the keys this screen reads: companyInfo, personalinfo, id and access_token.
     */
    protected SharedPreferences logindetails;
    /**
     * Built from the values sent in businessProfileRequest plus the logo path, and written to
     * preferences only after a success response. Later visits therefore read back the same keys in
     * setAllData.
     */
    protected JSONObject companyInfo;
    /**
     * One field is shared by the province list, the business type list and the image popup, so a
     * dismiss always acts on whichever was shown last.
     */
    PopupWindow popup;
    /**
     * Full names shown in the province list. province_list_short holds the codes at the same
     * indexes, and checkIsSelected relies on that: index 8 is shown as "Ontario" but "ON" goes
     * into the field.
     */
    ArrayList<CityListModel> province_list;
    ArrayList<CityListModel> province_list_short;
    /**
     * Set by getPictureFile just before the camera starts, and read back when the camera returns
     * on Lollipop and later.
     */
    String mCurrentPhotoPath;

    FrameLayout frmBusinessType;
    TextView txtBusinessType;

    /**
     * Wraps the base context with Calligraphy so the fonts it injects apply to every view inflated
     * by this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first: it creates logindetails and binds every view that setAllData,
        // setProfilePicture and the listeners below use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_info);

        initView();
        // With no saved profile the stored value defaults to "", so a new vendor starts with empty
        // fields.
        if (!(logindetails.getString("companyInfo", "").equalsIgnoreCase(""))) {
            setAllData();

        }

        // Fills the small header avatar and first name from the personal profile, not the company
        // one.
        setProfilePicture();
        upload_picturelayout_companyinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TakeImage();
            }
        });
        // Copies the personal address into the company address fields. If the stored personal
        // profile is not valid JSON, the exception is caught and the fields stay as they were.
        radiobtn_personaladd_companyinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    JSONObject personalinfodata = new JSONObject(logindetails.getString("personalinfo", ""));
                    setAddressData(personalinfodata);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Sends the current text of each field. The province field holds whatever checkIsSelected
        // or setAllData last put there, and the type field holds "Individual", "Company" or the
        // stored value.
        savebtn_companyinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                businessProfileRequest(businessname_companyinfo.getText().toString(), address_unit_companyinfo.getText().toString(),

                        address_street_companyinfo.getText().toString(), address_city_companyinfo.getText().toString(),

                        address_province_companyinfo.getText().toString(), address_postal_companyinfo.getText().toString(),

                        businessnumber_companyinfo.getText().toString(), hstnumber_companyinfo.getText().toString(),
                        txtBusinessType.getText().toString());
            }
        });
        backbtn_companyinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        logout_layout_companyinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.showPopupLogout(CompanyInfoActivity.this, logout_layout_companyinfo);
            }
        });

        // Tapping the business name label only shows a help dialog; the OK button just closes it.
        businessname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(CompanyInfoActivity.this);
                builder.setMessage("Mention your company\\'s name,Please mention the number incase it\\'s number in the name eg.1234567 Canada Inc.");
                builder.setCancelable(true);

                builder.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Same pattern for the logo info label: a closable help message and nothing else.
        infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CompanyInfoActivity.this);
                builder.setMessage("Upload your company logo . This will be used to white-label your invoice and other communications.");
                builder.setCancelable(true);

                builder.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // The list is rebuilt on each tap, so no choice stays marked between openings. Its order
        // matters because checkIsSelected maps index 0 to "Individual" and 1 to "Company".
        frmBusinessType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList<CityListModel> custom_List = new ArrayList<>();

                custom_List.add(new CityListModel("Individual", false));
                custom_List.add(new CityListModel("Company", false));

                // The highlight border set here is put back to the normal border by the popup's
                // dismiss listener.
                view.setBackground(getResources()
                        .getDrawable(R.drawable.yellow_edditext_border));
                showBusinessType(CompanyInfoActivity.this, frmBusinessType, custom_List);
            }
        });

        // Unlike the business type list, province_list is a field, so the checked flag set by
        // checkIsSelected is still there when the list opens again.
        address_province_layout_personalinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.setBackground(getResources()
                        .getDrawable(R.drawable.yellow_edditext_border));
                showPopupCityList(CompanyInfoActivity.this, address_province_layout_personalinfo, province_list);
            }
        });


    }

    //=================Show PopUp To Choose Province================================
    public void showPopupCityList(final Activity context, FrameLayout anchorView
            , ArrayList<CityListModel> listdata) {

        // Inflate the popup_cityservice layout
        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.total_view_cityservice);
        // The inflated view becomes the popup's content, and the list inside it is filled from the
        // given data.
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflating with a root attaches the layout to that root when it is found. The root is
        // null when this activity's layout has no total_view_cityservice.
        View layout = layoutInflater.inflate(R.layout.popup_cityservice, viewGroup);

        ListView lv = (ListView) layout.findViewById(R.id.listview_cityservice);


        // The "province" tag matches the viewID that checkIsSelected tests to take its province
        // branch. showBusinessType passes "" instead, which falls into the business type branch.
        CityListPopupAdapter listAdapter = new CityListPopupAdapter(context, R.layout.child_popup_cityservice, listdata, "province");
        lv.setAdapter(listAdapter);

        // Creating the PopupWindow
        popup = new PopupWindow(context);
        popup.setContentView(layout);
        // Matching the anchor's width lines the list up under the province field, and
        // showAsDropDown places it just below.
        popup.setWidth(anchorView.getWidth());
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes touch and key input while open, so taps on list rows reach the
        // adapter.
        popup.setFocusable(true);
        // Restores the plain border on the province field however the popup closes, whether by a
        // choice or by a tap outside.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                address_province_layout_personalinfo.setBackground(getResources()
                        .getDrawable(R.drawable.create_account_border));
                popup.dismiss();
            }
        });

        // Clear the default translucent background
        popup.setBackgroundDrawable(new BitmapDrawable());


        // Displaying the popup below the anchor view
        popup.showAsDropDown(anchorView);

    }

    /**
     * Shows the business type list under frmBusinessType in the same way as the province popup,
     * but with an empty tag and with frmBusinessType's border restored on dismiss.
     */
    public void showBusinessType(final Activity context, FrameLayout anchorView
            , ArrayList<CityListModel> listdata) {

        // Inflate the popup_cityservice layout
        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.total_view_cityservice);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.popup_cityservice, viewGroup);

        ListView lv = (ListView) layout.findViewById(R.id.listview_cityservice);


        // An empty tag makes checkIsSelected treat a tap here as a business type choice.
        CityListPopupAdapter listAdapter = new CityListPopupAdapter(context, R.layout.child_popup_cityservice, listdata, "");
        lv.setAdapter(listAdapter);

        // Creating the PopupWindow
        popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setWidth(anchorView.getWidth());
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                frmBusinessType.setBackground(getResources()
                        .getDrawable(R.drawable.create_account_border));
                popup.dismiss();
            }
        });

        // Clear the default translucent background
        popup.setBackgroundDrawable(new BitmapDrawable());


        // Displaying the popup below the anchor view
        popup.showAsDropDown(anchorView);

    }

    /**
     * Creates the preferences handle, an empty companyInfo and both province lists, and binds
     * every view. It then attaches the focus listener to the EditTexts. Everything else in
     * onCreate depends on this having run.
     */
    void initView() {

        logindetails = getSharedPreferences("logindetails", MODE_PRIVATE);
        companyInfo = new JSONObject();
        province_list = new ArrayList<>();
        province_list_short = new ArrayList<>();
        upload_picturelayout_companyinfo = (FrameLayout) findViewById(R.id.upload_picturelayout_companyinfo);
        profile_picture_companyinfo = (ImageView) findViewById(R.id.profile_picture_companyinfo);
        businessname_companyinfo = (EditText) findViewById(R.id.businessname_companyinfo);
        address_unit_companyinfo = (EditText) findViewById(R.id.address_unit_companyinfo);
        address_street_companyinfo = (EditText) findViewById(R.id.address_street_companyinfo);
        address_city_companyinfo = (EditText) findViewById(R.id.address_city_companyinfo);
        address_province_companyinfo = (TextView) findViewById(R.id.address_province_companyinfo);
        address_province_layout_personalinfo = (FrameLayout) findViewById(R.id.address_province_layout_personalinfo);
        address_postal_companyinfo = (EditText) findViewById(R.id.address_postal_companyinfo);
        businessnumber_companyinfo = (EditText) findViewById(R.id.businessnumber_companyinfo);
        hstnumber_companyinfo = (EditText) findViewById(R.id.hstnumber_companyinfo);
        backbtn_companyinfo = (TextView) findViewById(R.id.backbtn_companyinfo);
        savebtn_companyinfo = (TextView) findViewById(R.id.savebtn_companyinfo);
        radiobtn_personaladd_companyinfo = (RadioButton) findViewById(R.id.radiobtn_personaladd_companyinfo);
        main_layout_companyinfo = (LinearLayout) findViewById(R.id.main_layout_companyinfo);
        tv_compnay_info_upload_logo_text = (TextView) findViewById(R.id.tv_compnay_info_upload_logo_text);
        vendor_small_name_companyinfo = (TextView) findViewById(R.id.vendor_small_name_companyinfo);
        vendor_small_profilepic_companyinfo = (CircleImageView) findViewById(R.id.vendor_small_profilepic_companyinfo);
        logout_layout_companyinfo = (LinearLayout) findViewById(R.id.logout_layout_companyinfo);
        infoImage=findViewById(R.id.infoImage);
        businessname=findViewById(R.id.businessname);
        frmBusinessType = findViewById(R.id.frmBusinessType);
        txtBusinessType = findViewById(R.id.txtBusinessType);
        // Walks the whole view tree under the main layout so each nested EditText gets the yellow
        // focus border from onFocusChange.
        GetAllEditText(main_layout_companyinfo);

        // Thirteen provinces and territories in alphabetical order; the short-code list below must
        // keep the same count and order.
        province_list.add(new CityListModel("Alberta", false));
        province_list.add(new CityListModel("British Columbia", false));
        province_list.add(new CityListModel("Manitoba", false));
        province_list.add(new CityListModel("New Brunswick", false));
        province_list.add(new CityListModel("Newfoundland and Labrador", false));
        province_list.add(new CityListModel("Northwest Territories", false));
        province_list.add(new CityListModel("Nova Scotia", false));
        province_list.add(new CityListModel("Nunavut", false));
        province_list.add(new CityListModel("Ontario", false));
        province_list.add(new CityListModel("Prince Edward Island", false));
        province_list.add(new CityListModel("Quebec", false));
        province_list.add(new CityListModel("Saskatchewan", false));
        province_list.add(new CityListModel("Yukon", false));

        province_list_short.add(new CityListModel("AB", false));
        province_list_short.add(new CityListModel("BC", false));
        province_list_short.add(new CityListModel("MB", false));
        province_list_short.add(new CityListModel("NB", false));
        province_list_short.add(new CityListModel("NL", false));
        province_list_short.add(new CityListModel("NT", false));
        province_list_short.add(new CityListModel("NS", false));
        province_list_short.add(new CityListModel("NU", false));
        province_list_short.add(new CityListModel("ON", false));
        province_list_short.add(new CityListModel("PE", false));
        province_list_short.add(new CityListModel("QC", false));
        province_list_short.add(new CityListModel("SK", false));
        province_list_short.add(new CityListModel("YT", false));

    }

    // ========================================Get All EditText ============================================
    private EditText GetAllEditText(ViewGroup v) {
        // Depth first: each EditText child gets the listener, and each child ViewGroup is searched
        // the same way. The loop only stops early if a nested call yields a non-null EditText.
        EditText editText = null;
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof EditText) {
                child.setOnFocusChangeListener(this);

            } else if (child instanceof ViewGroup) {
                editText = GetAllEditText((ViewGroup) child);
                if (editText != null) {
                    return editText;
                }
            }
        }
        return null;
    }


    //  =============================Set profile picture from sharedpref============================================
    protected void setProfilePicture() {

        // An image_url containing "http" anywhere is loaded by Picasso as a 100x100 centre-cropped
        // image. Any other value is treated as a local file path and decoded only if that file
        // exists.
        try {
            JSONObject userDetail = new JSONObject(logindetails.getString("personalinfo", ""));

            // A missing image_url or personalinfo throws here and is caught by the outer handler,
            // so the first name is not set either.
            if (userDetail.getString("image_url").contains("http")) {

                try {
                    if (!userDetail.getString("image_url").equalsIgnoreCase("") && !userDetail.getString("image_url").equals(null)) {
                        Picasso.with(this).load(userDetail.getString("image_url")).resize(100, 100).centerCrop()
                                .into(vendor_small_profilepic_companyinfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                try {
                    File imgFile = new File(userDetail.getString("image_url"));

                    if (imgFile.exists()) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        vendor_small_profilepic_companyinfo.setImageBitmap(myBitmap);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Set after the image so that a failure caught inside either image branch does not
            // stop the name from showing.
            vendor_small_name_companyinfo.setText(userDetail.getString("first_name"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //==============================set all data from sharedpref============================================
    protected void setAllData() {
        JSONObject vendorbusinessdata = null;
        try {
            // Each getString throws if its key is missing, so one absent key stops the fields
            // after it from filling while the ones before keep their values. The keys match those
            // businessProfileRequest puts into companyInfo, company_logo included.
            vendorbusinessdata = new JSONObject(logindetails.getString("companyInfo", ""));
            businessname_companyinfo.setText(vendorbusinessdata.getString("business_name"));
            address_unit_companyinfo.setText(vendorbusinessdata.getString("unit"));
            address_street_companyinfo.setText(vendorbusinessdata.getString("area"));
            address_city_companyinfo.setText(vendorbusinessdata.getString("city"));
            address_province_companyinfo.setText(vendorbusinessdata.getString("province"));
            address_postal_companyinfo.setText(vendorbusinessdata.getString("postal"));
            businessnumber_companyinfo.setText(vendorbusinessdata.getString("business_number"));
            hstnumber_companyinfo.setText(vendorbusinessdata.getString("hst_number"));

            txtBusinessType.setText(vendorbusinessdata.getString("business_type"));


            // businessProfileRequest stores a local path as company_logo, so a profile saved from
            // this screen usually takes this branch.
            if (!vendorbusinessdata.getString("company_logo").contains("http")) {
                try {

                    try {

                        profile_picture_companyinfo.setVisibility(View.VISIBLE);

                        File imgFile = new File(vendorbusinessdata.getString("company_logo"));

                        // The stored path becomes the upload path even before the file is checked,
                        // so a later save sends the same logo again.
                        imgfilepath = vendorbusinessdata.getString("company_logo");

                        if (imgFile.exists()) {
                            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            profile_picture_companyinfo.setVisibility(View.VISIBLE);
                            profile_picture_companyinfo.setImageBitmap(myBitmap);

                            // Once a logo is shown, the placeholder background and the "upload
                            // logo" prompt are removed.
                            upload_picturelayout_companyinfo.setBackgroundResource(0);

                            tv_compnay_info_upload_logo_text.setVisibility(View.GONE);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {

                try {
                    profile_picture_companyinfo.setVisibility(View.VISIBLE);
                    // A remote logo is loaded at 100x100 and centre-cropped; only a successful
                    // load changes the layout and the upload path.
                    if (!vendorbusinessdata.getString("company_logo").equalsIgnoreCase("") && !vendorbusinessdata.getString("company_logo").equals(null)) {

                        Picasso.with(this).load(vendorbusinessdata.getString("company_logo")).resize(100, 100).centerCrop()
                                .into(profile_picture_companyinfo, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                        upload_picturelayout_companyinfo.setBackgroundResource(0);
                                        tv_compnay_info_upload_logo_text.setVisibility(View.GONE);
                                        // The drawing cache gives the logo as the view draws it.
                                        // It is then saved as "<current millis>.jpg" so that
                                        // imgfilepath points to a local file that the save request
                                        // can send.
                                        profile_picture_companyinfo.buildDrawingCache();
                                        Bitmap bitmapcompanyLogo = profile_picture_companyinfo.getDrawingCache();
                                        imgfilepath = SaveImageToFiles(String.valueOf(System.currentTimeMillis()), bitmapcompanyLogo);

                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                    }
                } catch (Exception e) {
                }


            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    //  =============================Set address from personal info============================================
    void setAddressData(JSONObject personalinfodata) {
        // Copies the five address keys from the personal profile, stopping at the first missing
        // key; unit, area, city, province and postal are the same key names the company profile
        // uses.
        try {
            address_unit_companyinfo.setText(personalinfodata.getString("unit"));
            address_street_companyinfo.setText(personalinfodata.getString("area"));
            address_city_companyinfo.setText(personalinfodata.getString("city"));
            address_province_companyinfo.setText(personalinfodata.getString("province"));
            address_postal_companyinfo.setText(personalinfodata.getString("postal"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //  ===========================set api request in company info api==========================================
    void businessProfileRequest(String businessName, String addressUnit, String addressStreet, String addressCity,
                                String addressProvince, String Postal, String bussinessNumber,
                                String hstNumber, String businessType
    ) {

        // The Bundle carries the request parameters, and the same pairs are copied into
        // companyInfo so the stored profile mirrors exactly what was sent.
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle bundle = new Bundle();
        // The vendor id comes from preferences and is sent as "" if no id is stored.
        bundle.putString("vendor_id", logindetails.getString("id", ""));
        bundle.putString("business_name", businessName);
        bundle.putString("unit", addressUnit);
        bundle.putString("area", addressStreet);
        bundle.putString("city", addressCity);
        bundle.putString("province", addressProvince);
        bundle.putString("postal", Postal);
        bundle.putString("business_number", bussinessNumber);
        bundle.putString("hst_number", hstNumber);
        bundle.putString("business_type",businessType);

        try {

            // put replaces values for keys already present, so repeated saves on the same screen
            // overwrite companyInfo rather than add to it.
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);

                companyInfo.put(key, value);
            }

            // The stored logo is the local file path, not a server URL, so on the next visit
            // setAllData decodes it from disk.
            companyInfo.put("company_logo", imgfilepath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (imgfilepath != null) {
            // Registers the logo path with the request under the key company_logo.
            jsonRequestResponse.setFile("company_logo", imgfilepath, 1);
        }
        // The dialog is shown before the request starts, and each of the four listener callbacks
        // dismisses it first.
        ShowProgressDilog(this);
        MyVolley.init(this);
        // Posts the bundle with the vendor's stored access token; the CREATE_BUSINESS_PROFILE code
        // comes back in the callbacks to identify this call.
        jsonRequestResponse.getResponse(Request.Method.POST, "https://vendor-api.example/app/VendorApi/doCreateBusinessInfo", CREATE_BUSINESS_PROFILE, this, bundle, false,
                logindetails.getString("access_token", ""));
    }

    //===============To Show ProgressDilog=================================
    protected void ShowProgressDilog(Context context) {
        // show must come before setContentView so the custom progress layout replaces the dialog's
        // content. With a transparent window background only that layout is visible, and since the
        // dialog is not cancelable the user waits for a response.
        pDialog = new ProgressDialog(context);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }

    //===============To Dismiss ProgressDilog=================================
    protected void DismissProgress() {
        // Makes a callback that arrives with no dialog, or after it has closed, do nothing.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestcode) {
        DismissProgress();
        // NoConnectionError extends NetworkError in Volley, so testing it first gives "Connection
        // Timed Out" for it rather than "Network Error". Error types matched by none of the
        // branches only close the dialog.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Constant.showErrorAlert(CompanyInfoActivity.this, "Connection Timed Out");
        } else if (error instanceof AuthFailureError) {
            Constant.showErrorAlert(CompanyInfoActivity.this, "Authorization failure");
        } else if (error instanceof ServerError) {
            error.printStackTrace();
            Constant.showErrorAlert(CompanyInfoActivity.this, "Please retry after some time");
        } else if (error instanceof NetworkError) {
            Constant.showErrorAlert(CompanyInfoActivity.this, "Network Error");
        }
    }

    @Override
    public void SuccessResponse(JSONObject response, int requestcode) {
        // Acts only on the save request. A "success" status, in any letter case, stores the built
        // companyInfo and opens ServiceDetailsActivity. This activity stays in the back stack, so
        // going back returns here.
        DismissProgress();
        if (requestcode == CREATE_BUSINESS_PROFILE) {
            System.out.println("Create company info response -- " + response.toString());


            try {
                if (response.getString("status").equalsIgnoreCase("success")) {
                    Toast.makeText(this, "Your company info has been submitted successfully ", Toast.LENGTH_SHORT).show();

                    SharedPreferences.Editor editor = logindetails.edit();
                    editor.putString("companyInfo", companyInfo.toString());
                    editor.apply();

                    Intent intent = new Intent(CompanyInfoActivity.this, ServiceDetailsActivity.class);
                    startActivity(intent);


                } else {
                    // Any other status shows the server's message. A response without status or
                    // message throws, and the exception is caught silently apart from its stack
                    // trace.
                    Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void SuccessResponseArray(JSONArray response, int requestcode) {
        // The save expects a JSON object, so an array reply is shown as a retry error.
        DismissProgress();
        Constant.showErrorAlert(CompanyInfoActivity.this, "Please retry after some time");
        System.out.println("Create company info response -- " + response.toString());
    }

    @Override
    public void SuccessResponseRaw(String response, int requestcode) {
        // A raw string reply is handled the same way as an array: the dialog closes and a retry
        // error is shown.
        DismissProgress();
        Constant.showErrorAlert(CompanyInfoActivity.this, "Please retry after some time");
        System.out.println("Create company info response -- " + response);
    }


    //    ============================================Take Image=====================================================
    void TakeImage() {

        AlertDialog.Builder builder;
        // Uses the Material alert theme from Lollipop on. The positive button is the camera and
        // the negative button is the gallery.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);

        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Take Image");
        builder.setMessage("Please Choose option");
        builder.setCancelable(false);
        builder.setPositiveButton("CAMERA", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera only starts if some app handles the capture intent and getPictureFile
                // managed to create the target file. Otherwise the tap does nothing.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = getPictureFile();
                    } catch (IOException ex) {
                        // Error occurred while creating the File

                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {

                        // The authority string has to match a FileProvider declared in the
                        // manifest, or getUriForFile throws. With EXTRA_OUTPUT the camera writes
                        // the full image to that file instead of returning a thumbnail.
                        Uri photoURI = FileProvider.getUriForFile(CompanyInfoActivity.this,
                                "app.tellero.Activity",
                                photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(takePictureIntent, CAMERA_REQUEST);
                    }
                }


            }
        });
        builder.setNegativeButton("GALLERY", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // Show only images, no videos or anything else
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Always show the chooser (if there are multiple options available)
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);


            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    //    ============================================Proccess captured image/upload picture and show image result=====================================================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On Lollipop and later the photo is already in the file at mCurrentPhotoPath. On older
        // versions the bitmap in the "data" extra is saved to app storage first, so both paths
        // hand a file to the cropper.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {


            try {
                File imageFile;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imageFile = new File(mCurrentPhotoPath);

                } else {
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");


                    imgfilepath = SaveImageToFiles(String.valueOf(System.currentTimeMillis()), bitmap);

                    imageFile = new File(imgfilepath);
                }

                // Android 9 and later crop to a rectangle; older versions use an oval crop shape.
                // Any exception in this block is caught and no crop starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    CropImage.activity(Uri.fromFile(imageFile)).setGuidelines(CropImageView.Guidelines.ON).setCropShape(CropImageView.CropShape.RECTANGLE).start(CompanyInfoActivity.this);
                } else {
                    CropImage.activity(Uri.fromFile(imageFile)).setGuidelines(CropImageView.Guidelines.ON).setCropShape(CropImageView.CropShape.OVAL).start(CompanyInfoActivity.this);
                }

            } catch (Exception e) {

            }

        } else if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // A gallery result goes to the cropper as the returned content URI, with the same
            // shape rule by SDK level.
            Uri filePath = data.getData();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                CropImage.activity(filePath).setGuidelines(CropImageView.Guidelines.ON).setCropShape(CropImageView.CropShape.RECTANGLE).start(CompanyInfoActivity.this);
            } else {
                CropImage.activity(filePath).setGuidelines(CropImageView.Guidelines.ON).setCropShape(CropImageView.CropShape.OVAL).start(CompanyInfoActivity.this);
            }
        }


        // A separate if, not part of the chain above, because the crop result comes back under the
        // cropper's own request code after one of the branches above has started it.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    // The cropped image is loaded with its orientation corrected, shown in place
                    // of the placeholder, then saved as "<current millis>.jpg", and that path
                    // becomes the logo to upload.
                    Bitmap bitmap = Constant.getCorrectlyOrientedImage(this, resultUri);

                    profile_picture_companyinfo.setVisibility(View.VISIBLE);
                    profile_picture_companyinfo.setImageBitmap(bitmap);
                    upload_picturelayout_companyinfo.setBackgroundResource(0);
                    tv_compnay_info_upload_logo_text.setVisibility(View.GONE);
                    imgfilepath = SaveImageToFiles(String.valueOf(System.currentTimeMillis()), bitmap);
                } catch (Exception e) {

                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }

        }


    }

    /**
     * Rotates the whole bitmap by the given degrees with filtering on. For 90 degrees the width
     * and height swap, so 400x300 becomes 300x400.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    //==============================To Save Bitmap To internal storage================================================
    private String SaveImageToFiles(String filename, Bitmap bitmap) {
        // Writes a JPEG at quality 90 into a "Hobupro" folder in internal files, creating the
        // folder if it is missing. It returns the full path, or "" if writing throws an
        // IOException.
        boolean success = false;
        File direct = new File(getFilesDir() + "/Hobupro/");

        if (!direct.exists()) {
            direct.mkdir();
        }


        // File drops the trailing separator from the folder path, so the returned path joins with
        // a single "/": filename "1234" gives "<files dir>/Hobupro/1234.jpg".
        File file = new File(direct, "" + filename + ".jpg");

        try {
            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();
            success = true;
        } catch (IOException e) {

        }
        if (success)
            return direct.toString() + "/" + filename + ".jpg";
        else return "";
    }

    /**
     * Shows the given bitmap in a full-screen crop popup that uses the shared popup field. The
     * crop button shows the cropped result, saves it as the new logo file and closes the popup.
     */
    private void ShowPopUpImage(final Activity context, Bitmap bitmap) {
        int popupWidth;
        int popupHeight;
        Display display = context.getWindowManager().getDefaultDisplay();
        popupWidth = display.getWidth();
        popupHeight = display.getHeight();
        // Inflate the layout_popup_cropimage layout
        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.llpopupcropimage);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.layout_popup_cropimage, viewGroup);

        // Creating the PopupWindow
        popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setWidth(popupWidth);
        popup.setHeight(popupHeight);
        popup.setFocusable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        // Clear the default translucent background
        popup.setBackgroundDrawable(new BitmapDrawable());

        final com.isseiaoki.simplecropview.CropImageView cropImageView = (com.isseiaoki.simplecropview.CropImageView)
                layout.findViewById(R.id.cropImageView);

        Button button = (Button) layout.findViewById(R.id.crop_button);

        cropImageView.setImageBitmap(bitmap);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profile_picture_companyinfo.setVisibility(View.VISIBLE);
                profile_picture_companyinfo.setImageBitmap(cropImageView.getCroppedBitmap());

                // getCroppedBitmap is called a second time here, so the saved file comes from a
                // fresh crop of the same selection.
                imgfilepath = SaveImageToFiles(String.valueOf(System.currentTimeMillis()), cropImageView.getCroppedBitmap());
                popup.dismiss();
            }
        });


        // Displaying the popup in the center of the screen
        popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each EditText wired in GetAllEditText shows the yellow border while focused and the
        // default background otherwise.
        if (hasFocus) {
            v.setBackground(getResources()
                    .getDrawable(R.drawable.yellow_edditext_border));
        } else {
            v.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));

        }
    }


    //========================================Get  Picture File=========================================
    private File getPictureFile() throws IOException {
        // The name is "JPEG_" plus the current time in yyyyMMdd_HHmmss form and a trailing
        // underscore. createTempFile appends random digits and ".jpg", so two shots within the
        // same second still get separate files.
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_" + "";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        // The absolute path is recorded before returning so onActivityResult can find the photo
        // after the camera app exits.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void checkIsSelected(boolean isselected, int pos, String viewID) {
        // Province choices write the short code at the tapped index, e.g. index 10 shows "Quebec"
        // in the list but puts "QC" in the field. They also mark only that entry as checked.
        if (viewID.equalsIgnoreCase("province")) {
            address_province_companyinfo.setText(province_list_short.get(pos).getName());
            popup.dismiss();
            for (int i = 0; i < province_list.size(); i++) {
                if (i == pos) {
                    province_list.get(i).setIsChecked(true);
                } else {
                    province_list.get(i).setIsChecked(false);
                }
            }

        } else {
            // Any tag other than "province" is taken as a business type choice: index 0 is
            // "Individual" and 1 is "Company", matching the order built in onCreate. Other indexes
            // leave the text unchanged.
            if (pos == 0) {
                txtBusinessType.setText("Individual");
            } else if (pos == 1) {
                txtBusinessType.setText("Company");
            }
        }

        // Closes whichever popup is current, so the dismiss listener restores the field's normal
        // border after a choice.
        popup.dismiss();

    }


}
