package app.tellero.Activity.VendorProfile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import app.tellero.Activity.VendorDetails.CompanyInfoActivity;
import app.tellero.NetworkOperation.JSONRequestResponse;
import app.tellero.NetworkOperation.MyVolley;

import com.android.volley.Request;

import org.json.JSONObject;

/**
 * The profile edit of the company info: the onboarding form, filled from the server's profile,
 * that closes once the change is saved instead of going on to the services step.
 */
public class VendorCompanyInfoEdit extends CompanyInfoActivity {

    /**
     * Own request code for the profile fetch. SuccessResponse treats any other code as the
     * business-info save.
     */
    int PROFILE = 909;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the form is set up before the fetched profile fills it.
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

    /**
     * The profile fills the form; the only other request of this screen is the business-info
     * save, whose success closes the screen.
     */
    @Override
    public void SuccessResponse(JSONObject response, int requestcode) {
        DismissProgress();
        try {
            if (requestcode == PROFILE) {
                // Both objects are stored before setAllData and setProfilePicture run; keep that
                // order if they read these keys. A missing object throws before anything is
                // applied.
                SharedPreferences.Editor editor = logindetails.edit();
                editor.putString("companyInfo", response.getJSONObject("business_info").toString());
                editor.putString("personalinfo", response.getJSONObject("personal_info").toString());
                editor.apply();
                setAllData();
                setProfilePicture();
            } else if (response.getString("status").equalsIgnoreCase("success")) {
                Toast.makeText(this, "Your company info has been submitted successfully ", Toast.LENGTH_SHORT).show();
                // The saved copy is replaced with what was submitted, so other screens read the
                // edited values without refetching.
                logindetails.edit().putString("companyInfo", companyInfo.toString()).apply();
                finish();
            } else {
                Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
