/*
 * Lists a vendor's ratings, fetched page by page from a POST endpoint and optionally limited to a
 * date range, and shows a heading with the current date or the chosen range. onCreate wires the
 * views and starts the first load with one retry allowed. The scroll listener fetches page + 1
 * while the last row is visible, no load is running and page is below limit. onDateSet and the
 * cancel button both clear listt, reset page and limit to 0 and reload from page 1; listt is what
 * the adapter was built with, so each answer's rows appear after notifyDataSetChanged.
 * Authentication comes from the vendor id and access token saved under "logindetails".
 */
package app.tellero.Activity.VendorDetails;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tellero.Activity.Others.itemRating;
import app.tellero.Adapter.RatingAdapter1;
import app.tellero.NetworkOperation.MyVolley;
import app.tellero.R;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.borax12.materialdaterangepicker.date.DatePickerDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the chosen start and end dates from the range picker through onDateSet.
 */
public class RatingActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    ImageView rating_btn, searchrate, cancelrate;
    /**
     * Holds this activity; myRating uses it as the owner of each progress dialog.
     */
    Context context;
    private TextView search_bydate;
    Calendar calenadr;
    SharedPreferences logindetails;
    private static final String URL = "https://connect.vendorportal.example/vendor/VendorApi//getRatingDetails";
    ProgressDialog pDialog;
    /**
     * page holds the server's current_page from the last answer, and limit holds total_pages. The
     * next request asks for page + 1, so page 0 requests page 1.
     */
    int page = 0, limit = 0;
    boolean isLoading = false;
    /**
     * Allows a single automatic retry of a fresh load after a network error. It is cleared on the
     * first failure or answer.
     */
    boolean isFirstPager = false;
    private TextView tv_rating;
    RecyclerView ratinglv;
    private ArrayList<String> fetchrating;
    private RatingAdapter1 ratingAdapter;
    private ArrayList<itemRating> listt = new ArrayList<>();
    /**
     * Empty until a range is picked, and sent as they are; after onDateSet they hold yyyy-MM-dd
     * strings.
     */
    String startDate = "", endDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        context = this;

        ratinglv = findViewById(R.id.ratinglv);
        rating_btn = findViewById(R.id.rating_btn);
        fetchrating = new ArrayList<String>();
        searchrate = findViewById(R.id.searchrate);
        cancelrate = findViewById(R.id.cancelrate);
        search_bydate = findViewById(R.id.search_bydate);
        search_bydate.setText("Search by Date");

        tv_rating = findViewById(R.id.tv_rating);
        calenadr = Calendar.getInstance();
        logindetails = getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        // The date is taken once from calenadr, which is created in onCreate, so this heading and
        // the one restored by cancel show the same day.
        tv_rating.setText("Ratings till " + " " + new SimpleDateFormat("dd-MM-yyyy").format(calenadr.getTime()));
        search_bydate.setText("Search by Date");

        // Puts the search icon back, hides the cancel icon, clears the range and reloads from page
        // 1. isFirstPager is not set, so a network error on this reload shows a toast without the
        // automatic retry.
        cancelrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchrate.setVisibility(View.VISIBLE);
                cancelrate.setVisibility(View.INVISIBLE);
                search_bydate.setText("Search by Date");
                tv_rating.setText("Ratings till " + " " + new SimpleDateFormat("dd-MM-yyyy").format(calenadr.getTime()));
                cancelrate.setVisibility(View.INVISIBLE);
                search_bydate.setText("Search by Date");
                startDate = "";
                endDate = "";
                listt.clear();
                page = 0;
                limit = 0;
                // Attaching the adapter again redraws the emptied list at once, before the reload
                // answers.
                ratinglv.setAdapter(ratingAdapter);
                myRating();

            }
        });
        searchrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectData();
            }
        });
        ratingAdapter = new RatingAdapter1(RatingActivity.this, listt);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        ratinglv.setLayoutManager(linearLayoutManager);
        ratinglv.setItemAnimator(new DefaultItemAnimator());
        ratinglv.setAdapter(ratingAdapter);
        ratinglv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!isLoading) {
                    // Loads more only when the last loaded row is on screen. With 30 ratings,
                    // index 29 visible and page 1 of limit 2, page 2 is requested. An empty list
                    // has page and limit at 0, so nothing is fetched.
                    if (linearLayoutManager.findLastVisibleItemPosition() == listt.size() - 1) {
                        if (page < limit)
                            myRating();
                    }
                }
            }

        });
        rating_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        search_bydate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectData();
            }
        });
        // Allows one automatic retry if this first request fails at the network level.
        isFirstPager = true;
        myRating();


    }

    /**
     * Opens the range picker starting at today; onDateSet receives the result because this
     * activity is the listener.
     */
    private void selectData() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                RatingActivity.this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.show(getFragmentManager(), "Datepickerdialog");

    }

    /**
     * Shows a blocking progress dialog and sets isLoading so scrolling cannot queue a second
     * request. It then posts the vendor id, range and page + 1, with a page size of 30.
     */
    public void myRating() {
        ShowProgressDilog(context);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isLoading = true;
            }
        });
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DismissProgress();
                isFirstPager = false;
                Log.d("code", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // status must be present but is not checked; the data is parsed either way
                    jsonObject.getString("status");
                    JSONObject dataobject = jsonObject.getJSONObject("data");
                    // Ratings are read from recent_ratings under data; each row needs all of the
                    // keys read below.
                    JSONArray jsonArray = dataobject.getJSONArray("recent_ratings");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        itemRating itemRating = new itemRating();
                        JSONObject data = jsonArray.getJSONObject(j);

                        fetchrating.add(data.getString("id"));
                        fetchrating.add(data.getString("rating"));
                        fetchrating.add(data.getString("feedback"));
                        fetchrating.add(data.getString("first_name"));
                        fetchrating.add(data.getString("last_name"));
                        fetchrating.add(data.getString("job_date"));
                        itemRating.setRating(data.getString("rating"));
                        itemRating.setFeedback(data.getString("feedback"));
                        itemRating.setFirstname(data.getString("first_name"));
                        itemRating.setLastname(data.getString("last_name"));
                        itemRating.setPosted(data.getString("job_date"));
                        itemRating.setImage(data.getString("image_url"));
                        // A missing key throws before this add, so earlier rows of the same page
                        // remain in the list while page and limit are left unchanged.
                        listt.add(itemRating);
                    }
                    JSONObject pagination = dataobject.getJSONObject("pagination");
                    // Counters come as strings and are parsed. A non-numeric value throws and is
                    // handled by the catch below, which keeps the old page, so the same page is
                    // asked for again.
                    page = Integer.parseInt(pagination.getString("current_page"));
                    limit = Integer.parseInt(pagination.getString("total_pages"));
                    isLoading = false;
                } catch (Exception e) {
                    // Cleared on a bad answer too, so the scroll listener can try again.
                    isLoading = false;
                    e.printStackTrace();
                    Toast.makeText(RatingActivity.this, "No Data Available", Toast.LENGTH_LONG).show();
                }
                // Runs after both success and failure, so a partly parsed page is still shown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ratingAdapter.notifyDataSetChanged();
                    }
                });
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                // The first failure of a fresh load retries once; clearing isFirstPager means the
                // next failure shows the toast instead.
                if (isFirstPager) {
                    isFirstPager = false;
                    DismissProgress();
                    myRating();
                } else {
                    DismissProgress();
                    Toast.makeText(RatingActivity.this, "Something went wrong,Try Again", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("vendor_id", logindetails.getString("id", ""));
                params.put("start_date", startDate);
                params.put("end_date", endDate);
                // page + 1 turns page 0 into "1" after every reset.
                params.put("page", String.valueOf(page + 1));
                params.put("limit", "30");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new ArrayMap<>();
                // An empty token is sent if none was saved under "access_token".
                headers.put("access_token", logindetails.getString("access_token", ""));
                return headers;
            }
        };
        MyVolley.init(this);
        MyVolley.getRequestQueue().add(stringRequest);

    }

    /**
     * A new dialog replaces pDialog on each call; it cannot be cancelled by the user and gets its
     * layout after show().
     */
    void ShowProgressDilog(Context context) {
        pDialog = new ProgressDialog(context);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }


    /**
     * Does nothing when no dialog was created yet or it is already hidden.
     */
    void DismissProgress() {
        if (pDialog != null) {
            if (pDialog.isShowing())
                pDialog.dismiss();
        }
    }


    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {

        // The picker counts months from 0, like Calendar.MONTH, so adding 1 gives 1 to 12; month
        // index 11 becomes 12.
        int month = monthOfYear + 1;
        int monthEnd = monthOfYearEnd + 1;
        DecimalFormat formatters = new DecimalFormat("00");

        // These day-first strings only build the heading below; the request values are rebuilt
        // after it.
        startDate = formatters.format(dayOfMonth) + "-" + formatters.format(month) + "-" + formatters.format(year);
        endDate = formatters.format(dayOfMonthEnd) + "-" + formatters.format(monthEnd) + "-" + formatters.format(yearEnd);
        tv_rating.setText("Rating from " + " " + startDate + " to " + " " + endDate);
        startDate = year + "-" + month + "-" + dayOfMonth;
        // DecimalFormat("00") pads each part to two digits, so month 3 and day 5 become "03" and
        // "05" in yyyy-MM-dd.
        startDate = formatters.format(year) + "-" + formatters.format(month) + "-" + formatters.format(dayOfMonth);
        endDate = formatters.format(yearEnd) + "-" + formatters.format(monthEnd) + "-" + formatters.format(dayOfMonthEnd);

        cancelrate.setVisibility(View.VISIBLE);
        search_bydate.setText("Change Date");
        // A new range resets paging and allows one automatic retry for its first request.
        isFirstPager = true;
        listt.clear();
        page = 0;
        limit = 0;
        ratinglv.setAdapter(ratingAdapter);
        myRating();
    }
}
