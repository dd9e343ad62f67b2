/*
 * Reuses the onboarding personal-info form and, once it is built, requests the vendor's profile,
 * whose personal_info is stored under "personalinfo" before setAllData refills the form. Replies
 * with any other request code go to the parent's handler, and the hook run after a successful save
 * is replaced by finish().
 */
package app.tellero.Activity.VendorProfile;

import android.os.Bundle;

import app.tellero.Activity.VendorDetails.PersonalInfoActivity;
import app.tellero.NetworkOperation.JSONRequestResponse;
import app.tellero.NetworkOperation.MyVolley;

import com.android.volley.Request;

import org.json.JSONObject;

/**
 * The profile edit of the personal info: the onboarding form, filled from the server's profile,
 * that closes once the change is saved instead of going on to the company step.
 */
public class VendorPersonalInfoEdit extends PersonalInfoActivity {

    /**
     * Request code of the profile load, checked in SuccessResponse.
     */
    int PROFILE = 909;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getProfileInfo();
    }

    void getProfileInfo() {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle bundle = new Bundle();
        bundle.putString("vendor_id", logindetails.getString("id", ""));
        ShowProgressDilog(this);
        MyVolley.init(this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.vendorportal.example/app/VendorApi/getVendorProfile", PROFILE, this, bundle, false,
                logindetails.getString("access_token", ""));
    }

    @Override
    public void SuccessResponse(JSONObject response, int requestcode) {
        if (requestcode == PROFILE) {
            // The dialog is dismissed here only for the profile reply; other replies leave it to
            // the parent's handler.
            DismissProgress();
            try {
                // A reply without personal_info throws here and the form keeps whatever it showed.
                logindetails.edit().putString("personalinfo", response.getJSONObject("personal_info").toString()).apply();
                setAllData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Any other reply, such as the save, is handled by the parent.
            super.SuccessResponse(response, requestcode);
        }
    }

    @Override
    protected void onPersonalInfoSaved() {
        finish();
    }
}
