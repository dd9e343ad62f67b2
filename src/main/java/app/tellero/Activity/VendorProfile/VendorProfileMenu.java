/*
 * Shows the vendor's profile menu, where each row opens a separate edit screen, bottom-bar entries
 * switch to other top-level screens, and a help popup offers a phone call or an email. Every
 * onResume shows a progress dialog and posts a profile request carrying the stored vendor id and
 * access token. JSONRequestResponse reports back through the IJSONParseListener callbacks, which
 * dismiss the dialog and, for a GET_VENDOR_PROFILE success, fill in the name and picture. The call
 * option goes through a CALL_PHONE permission request, and the number is dialled only inside
 * onRequestPermissionsResult.
 */
package app.tellero.Activity.VendorProfile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.tellero.Activity.Chat.ChatMessages;
import app.tellero.Activity.JobProgress.AllJobs;
import app.tellero.Activity.Others.AboutUs;
import app.tellero.Activity.VendorDetails.DashboardActivity;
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

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements IJSONParseListener so the request started in businessProfileRequest can deliver its
 * results back to this activity through the four callbacks below.
 */
public class VendorProfileMenu extends AppCompatActivity implements IJSONParseListener {
    CircleImageView profile_picture_profile_menu;
    TextView vendor_name_profile_menu;
    RelativeLayout layout_personalinfo_profile_menu, layout_companyinfo_profile_menu,
            layout_servicedetails_profile_menu, layout_payment_details_profile_menu,
            layout_verification_id_profile_menu, layout_settings_profile_menu;
    LinearLayout overview_bottombar_profile_menu, jobs_bottombar_profile_menu, messages_bottombar_profile_menu,
            profile_bottombar_profile_menu, manage_dashboard_bottombar;

    SharedPreferences logindetails;
    ImageView imgHelp;
    /**
     * Request code sent with the profile request and compared in SuccessResponse to recognise
     * which reply arrived.
     */
    int GET_VENDOR_PROFILE = 101;
    /**
     * Holds only the most recently created dialog, so DismissProgress can close that one and no
     * earlier instance.
     */
    ProgressDialog pDialog;
    /**
     * Permission request code, matched again in onRequestPermissionsResult to recognise the
     * CALL_PHONE result.
     */
    final int REQUEST_CALL = 2000;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font handling to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_profile_menu);
        // Must run before the listeners below, because it assigns every view field they
        // dereference; calling setOnClickListener on an unassigned field would throw.
        initView();
        // The six profile rows start their edit screens without finish(), so Back returns here and
        // onResume refetches the profile, showing any edits.
        layout_personalinfo_profile_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VendorProfileMenu.this, VendorPersonalInfoEdit.class));
            }
        });
        layout_companyinfo_profile_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VendorProfileMenu.this, VendorCompanyInfoEdit.class));
            }
        });
        layout_servicedetails_profile_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VendorProfileMenu.this, VendorServiceDetailEdit.class));
            }
        });
        layout_payment_details_profile_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VendorProfileMenu.this, VendorPaymentDetailsEdit.class));
            }
        });
        layout_verification_id_profile_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VendorProfileMenu.this, VendorVerificationIds.class));
            }
        });
        layout_settings_profile_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VendorProfileMenu.this, VendorSettings.class));
            }
        });
        // Bottom-bar entries call finish() after starting their target, so the new screen replaces
        // this one instead of stacking on top of it.
        overview_bottombar_profile_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VendorProfileMenu.this, DashboardActivity.class));
                finish();
            }
        });
        jobs_bottombar_profile_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VendorProfileMenu.this, AllJobs.class));
                finish();
            }
        });
        messages_bottombar_profile_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VendorProfileMenu.this, ChatMessages.class));
                finish();
            }
        });
        findViewById(R.id.infoImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VendorProfileMenu.this);
                // Informational only; the OK button just cancels the dialog, and
                // setCancelable(true) also lets Back close it.
                builder.setMessage("The customer should be able to recognize you .So please make sure the profile picture .\n\n•A clear picture of the INTENDED USER\n" +
                        "•Head and shoulders should be in the picture\n•Keep a smile\n•No hats or face-covering items\n");
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            }
        });
        imgHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View helpIcon) {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                // Inflate the custom layout/view
                View customView = layoutInflater.inflate(R.layout.dialog_help, null);
                TextView txtCancel, txtCall, txtMail;
                final PopupWindow mPopupWindow = new PopupWindow(
                        customView,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        true
                );
                txtCancel = (TextView) customView.findViewById(R.id.txtCancel);
                txtCall = (TextView) customView.findViewById(R.id.txtCallUs);
                txtMail = (TextView) customView.findViewById(R.id.txtMailUs);
                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPopupWindow.dismiss();
                    }
                });
                txtCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPopupWindow.dismiss();
                        // Asks for permission instead of dialling here; the result arrives in
                        // onRequestPermissionsResult, which places the call only when access is
                        // granted.
                        ActivityCompat.requestPermissions(VendorProfileMenu.this,
                                new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
                    }
                });
                txtMail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPopupWindow.dismiss();
                        // ACTION_SENDTO with a mailto URI limits matching apps to mail handlers,
                        // and the chooser lets the user pick among them.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:contact@vendorservice.example"));
                        startActivity(Intent.createChooser(intent, "Chooser Title"));
                    }
                });
                // Anchors the popup below the help icon, shifted 180 pixels upward with no
                // horizontal offset and gravity 0.
                mPopupWindow.showAsDropDown(helpIcon, 0, -180, 0);
            }
        });
        // Looked up here rather than in initView, so this is the first point at which the field is
        // usable.
        manage_dashboard_bottombar = (LinearLayout) findViewById(R.id.manage_dashboard_bottombar);

        // Visibility changes only when Constant.isManageLoad is true; otherwise the bar keeps
        // whatever visibility the layout gives it.
        if (Constant.isManageLoad) {
            if (Constant.isManageAvailable) {
                manage_dashboard_bottombar.setVisibility(View.VISIBLE);
            } else {
                manage_dashboard_bottombar.setVisibility(View.GONE);
            }
        }
        manage_dashboard_bottombar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AboutUs with Constant.manageUrl passed under the "url" extra key, then
                // finishes like the other bottom-bar entries.
                startActivity(new Intent(VendorProfileMenu.this, AboutUs.class)
                        .putExtra("url", Constant.manageUrl));
                finish();
            }
        });
    }

    void initView() {
        // This preference file supplies the "id" and "access_token" values that
        // businessProfileRequest sends.
        logindetails = getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        profile_picture_profile_menu = findViewById(R.id.profile_picture_profile_menu);
        vendor_name_profile_menu = findViewById(R.id.vendor_name_profile_menu);
        layout_personalinfo_profile_menu = findViewById(R.id.layout_personalinfo_profile_menu);
        layout_companyinfo_profile_menu = findViewById(R.id.layout_companyinfo_profile_menu);
        layout_servicedetails_profile_menu = findViewById(R.id.layout_servicedetails_profile_menu);
        layout_payment_details_profile_menu = findViewById(R.id.layout_payment_details_profile_menu);
        layout_verification_id_profile_menu = findViewById(R.id.layout_verification_id_profile_menu);
        layout_settings_profile_menu = findViewById(R.id.layout_settings_profile_menu);
        overview_bottombar_profile_menu = findViewById(R.id.overview_bottombar_profile_menu);
        jobs_bottombar_profile_menu = findViewById(R.id.jobs_bottombar_profile_menu);
        messages_bottombar_profile_menu = findViewById(R.id.messages_bottombar_profile_menu);
        profile_bottombar_profile_menu = findViewById(R.id.profile_bottombar_profile_menu);
        imgHelp = findViewById(R.id.imgHelp);
    }

    void businessProfileRequest() {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle bundle = new Bundle();
        // If no id is stored, an empty string is sent as vendor_id and the request still goes out.
        bundle.putString("vendor_id", logindetails.getString("id", ""));
        // The dialog is shown before sending, so whichever callback fires can close it through
        // DismissProgress.
        ShowProgressDilog(this);
        // MyVolley is initialised with this context before getResponse is called on the same
        // request path.
        MyVolley.init(this);
        // Passes POST, the GET_VENDOR_PROFILE code, this activity as listener, the bundle of
        // parameters, false and the stored token, which is empty when none is saved.
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.vendorservice.example/api/VendorApi/getVendorProfile", GET_VENDOR_PROFILE, this, bundle, false, logindetails.getString("access_token", ""));
    }

    void ShowProgressDilog(Context context) {
        // Builds a new dialog on every call and overwrites the previous reference, which is why
        // onResume dismisses before requesting again.
        pDialog = new ProgressDialog(context);
        pDialog.show();
        pDialog.setCancelable(false);
        // The custom layout is set after show(), and the transparent window background leaves only
        // that layout's own drawing visible.
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }

    void DismissProgress() {
        // The null check covers callbacks or resumes that happen before any dialog was ever
        // created.
        if (pDialog != null) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }

    @Override
    public void ErrorResponse(VolleyError volleyError, int requestCode) {
        // Dismisses the spinner first so the error alert is not hidden behind it.
        DismissProgress();
        // In Volley, NoConnectionError extends NetworkError, so it has to be tested before the
        // NetworkError branch or it would show "Network Error"; error types matching no branch
        // show no alert at all.
        if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
            Constant.showErrorAlert(this, "Connection Timed Out");
        } else if (volleyError instanceof AuthFailureError) {
            Constant.showErrorAlert(this, "Authorization failure");
        } else if (volleyError instanceof ServerError) {
            Constant.showErrorAlert(this, "Please retry after some time");
        } else if (volleyError instanceof NetworkError) {
            Constant.showErrorAlert(this, "Network Error");
        }
    }


    @Override
    public void SuccessResponse(JSONObject jsonObject, int requestCode) {
        DismissProgress();
        // Only the profile request code is handled; a success carrying any other code is silently
        // ignored after the dialog closes.
        if (requestCode == GET_VENDOR_PROFILE) {
            try {
                System.out.println("Response for get vendor profile ---- " + jsonObject.optString("status"));
                // getJSONObject and getString throw when a key is missing, and the catch below
                // then leaves the name and picture as they were; for example, first_name "A" with
                // last_name "B" displays "A B".
                JSONObject personal_info = jsonObject.getJSONObject("personal_info");
                vendor_name_profile_menu.setText(personal_info.getString("first_name") + " "
                        + personal_info.getString("last_name"));
                // Picasso loads the image URL, scales it to 100 by 100, and crops from the centre
                // to fill the circular view.
                Picasso.with(this)
                        .load(personal_info.getString("image_url"))
                        .resize(100, 100)
                        .centerCrop()
                        .into(profile_picture_profile_menu);
            } catch (Exception e) {
                // Any parsing or loading failure is only printed, and the screen keeps its
                // previous values.
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any dialog left from an earlier request, so repeated resumes do not stack
        // spinners before businessProfileRequest shows a new one.
        DismissProgress();
        businessProfileRequest();

    }

    @Override
    public void SuccessResponseArray(JSONArray response, int requestCode) {
        // This screen expects an object reply, so an array response is treated as a failure and
        // the user is asked to retry.
        DismissProgress();
        Constant.showErrorAlert(this, "Please retry after some time");
    }

    @Override
    public void SuccessResponseRaw(String response, int requestCode) {
        // Raw string replies are treated the same way as array replies: the dialog closes and a
        // retry alert appears.
        DismissProgress();
        Constant.showErrorAlert(this, "Please retry after some time");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == REQUEST_CALL) {
            // An empty grantResults array, which occurs when the request is interrupted, falls
            // into the denial branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // ACTION_CALL dials immediately without a dialler confirmation, which is why the
                // CALL_PHONE grant is checked first.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "+1555-010-0000")));
            } else {
                Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                // Runtime permissions exist from API 23; if access is still missing, the OK button
                // of the dialog asks again, and this can repeat after every denial.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        showMessageOKCancel("You need to allow access permissions",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(VendorProfileMenu.this,
                                                new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * Shows only a positive button despite its name, so the dialog is closed either through OK,
     * which runs okListener, or by the user backing out.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }
}
