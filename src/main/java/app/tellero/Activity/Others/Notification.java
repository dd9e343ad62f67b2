/*
 * Fetches the logged-in vendor's notifications with one POST when the screen opens, and lists
 * them. The answer arrives in SuccessResponse, which rebuilds notificationList, the list the
 * adapter shows, and refreshes the view. The list's empty view shows while there are no rows. A
 * progress dialog covers the screen from the request until a callback runs. Error callbacks show
 * an alert and leave the list as it was.
 */
package app.tellero.Activity.Others;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.tellero.Adapter.NotificationAdapter;
import app.tellero.Model.NotificationModel;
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

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The vendor's notifications, newest first, as the server lists them.
 */
public class Notification extends AppCompatActivity implements IJSONParseListener {
    ImageView back_btn_notification;
    ListView listview_notification;
    SharedPreferences logindetails;
    ProgressDialog pDialog;
    /**
     * Shared with the adapter. SuccessResponse refills it in place, so the adapter keeps showing
     * the same list object.
     */
    ArrayList<NotificationModel> notificationList = new ArrayList<>();
    NotificationAdapter adapter;
    /**
     * This request code is checked in SuccessResponse to recognise the notifications answer.
     */
    int GET_NOTIFICATIONS = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        logindetails = getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        back_btn_notification = findViewById(R.id.back_btn_notification);
        listview_notification = findViewById(R.id.listview_notification);
        // The empty view appears whenever the adapter has no rows, including before the answer
        // arrives.
        listview_notification.setEmptyView(findViewById(R.id.empty_notification));
        adapter = new NotificationAdapter(this, R.layout.child_notification, notificationList);
        listview_notification.setAdapter(adapter);
        back_btn_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getNotifications();
    }

    void getNotifications() {
        JSONRequestResponse jsonRequestResponse = new JSONRequestResponse(this);
        Bundle params = new Bundle();
        // Only the vendor id is sent, together with the saved access token.
        params.putString("vendor_id", logindetails.getString("id", ""));
        MyVolley.init(this);
        ShowProgressDilog(this);
        jsonRequestResponse.getResponse(Request.Method.POST, "https://connect.vendorportal.example/app/VendorApi/getNotifications", GET_NOTIFICATIONS, this, params, false, logindetails.getString("access_token", ""));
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
    public void ErrorResponse(VolleyError error, int RequestCode) {
        DismissProgress();
        // Timeout and no-connection come first; other VolleyError types without a branch only
        // close the dialog.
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
    public void SuccessResponse(JSONObject response, int RequestCode) {
        DismissProgress();
        if (RequestCode == GET_NOTIFICATIONS) {
            try {
                System.out.println("Response for notifications ---- " + response.toString());
                if (response.getString("status").equalsIgnoreCase("success")) {
                    JSONArray data = response.getJSONArray("data");
                    // Clearing first lets a repeated answer replace the rows instead of adding
                    // duplicates.
                    notificationList.clear();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object = data.getJSONObject(i);
                        NotificationModel model = new NotificationModel();
                        // title, body and type are required. A missing one throws, and the catch
                        // below prints it and skips the remaining entries.
                        model.setTitle(object.getString("title"));
                        model.setBody(object.getString("body"));
                        model.setType(object.getString("type"));
                        // A notification about a job carries the job's status and referral
                        model.setJob_status(object.optString("job_status"));
                        model.setJob_sub_status(object.optString("job_sub_status"));
                        model.setReferred_text(object.optString("referred_text"));
                        model.setReferred_color(object.optString("referred_color"));
                        notificationList.add(model);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void SuccessResponseArray(JSONArray response, int RequestCode) {
        DismissProgress();
        // An array or plain-text answer is not the expected shape and is reported as a server
        // failure.
        Constant.showErrorAlert(this, "Please retry after some time");
    }

    @Override
    public void SuccessResponseRaw(String response, int RequestCode) {
        DismissProgress();
        Constant.showErrorAlert(this, "Please retry after some time");
    }
}
