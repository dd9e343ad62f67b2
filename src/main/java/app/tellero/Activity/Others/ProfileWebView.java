/*
 * Reuses PrivacyPolicy's WebView screen, but asks the server for the vendor's page address instead
 * of reading an intent extra, and loads the address when the answer comes. loadPage runs from the
 * parent's onCreate after the WebView is set up, so loadUrl in SuccessResponse has a view to load
 * into. No progress dialog is shown. The view stays empty until a success answer arrives, and
 * failures only show an alert or a toast.
 */
package app.tellero.Activity.Others;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import app.tellero.NetworkOperation.IJSONParseListener;
import app.tellero.NetworkOperation.JSONRequestResponse;
import app.tellero.NetworkOperation.MyVolley;
import app.tellero.Utils.Constant;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The vendor's online booking page, the link that getTheJobLink gives for this vendor, shown so
 * that it can be shared.
 */
public class ProfileWebView extends PrivacyPolicy implements IJSONParseListener {
    /**
     * This request code goes out with the request. SuccessResponse does not check it, since this
     * screen makes only this one request.
     */
    int GET_JOBLINK = 101;

    @Override
    void loadPage() {
        // Same preferences file as the other screens; the vendor id and access token read here
        // come from it.
        SharedPreferences logindetails = getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle params = new Bundle();
        params.putString("vendor_id", logindetails.getString("id", ""));
        MyVolley.init(this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.vendor-app.example/app/VendorApi/getTheJobLink", GET_JOBLINK, this, params, false, logindetails.getString("access_token", ""));
    }

    @Override
    public void SuccessResponse(JSONObject response, int RequestCode) {
        try {
            if (response.getString("status").equalsIgnoreCase("success")) {
                // The "data" field holds the page address itself, which is handed straight to the
                // WebView.
                loadUrl(response.getString("data"));
            } else {
                Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ErrorResponse(VolleyError error, int RequestCode) {
        // Timeout and no-connection are checked before NetworkError. Other error types show
        // nothing and leave the page blank.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Constant.showErrorAlert(this, "No Internet Connection");
        } else if (error instanceof AuthFailureError) {
            Constant.showErrorAlert(this, "Authorization failure");
        } else if (error instanceof ServerError) {
            Constant.showErrorAlert(this, "Please retry after some time");
        } else if (error instanceof NetworkError) {
            Constant.showErrorAlert(this, "No Internet Connection");
        }
    }

    @Override
    public void SuccessResponseArray(JSONArray response, int RequestCode) {
        // An array or plain-text answer carries no address, so it is reported as a server failure.
        Constant.showErrorAlert(this, "Please retry after some time");
    }

    @Override
    public void SuccessResponseRaw(String response, int RequestCode) {
        Constant.showErrorAlert(this, "Please retry after some time");
    }
}
