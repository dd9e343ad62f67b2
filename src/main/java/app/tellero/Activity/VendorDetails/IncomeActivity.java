/*
 * Lists a vendor's income records, fetched page by page from a POST endpoint and optionally
 * limited to a date range. onCreate wires the views and starts the first load; scrolling to the
 * last row asks for the next page while page is below limit. Picking a range in onDateSet, or
 * pressing cancel, empties lists, resets page and limit to 0 and loads again from page 1. Each
 * answer appends rows to lists, which the adapter was built with, updates the total income text
 * and stores the server's page counters back into page and limit.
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

import app.tellero.Activity.Others.itemIncome;
import app.tellero.Adapter.IncomeAdapter;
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
 * The range picker returns both ends of the chosen range to this activity through onDateSet.
 */
public class IncomeActivity extends AppCompatActivity  implements DatePickerDialog.OnDateSetListener {
    ImageView im_back, im_searchicon,im_cancel;
    TextView tv_disp,tv_srchtext,tv_totalincome;
    Calendar calenadr;
    RecyclerView recyclerView;
    IncomeAdapter adapter;
    private static final String URL = "https://connect.vendorportal.example/vendor/VendorApi//getIncomeDetails";
    private ArrayList<itemIncome> lists = new ArrayList<>();
    /**
     * page is the last page the server reported loading (current_page), and limit is total_pages;
     * 0 and 0 mean nothing is loaded yet. The next request asks for page + 1, so after an answer
     * with current_page 2 and total_pages 5, a scroll to the end requests page 3.
     */
    int page = 0, limit = 0;
    boolean isLoading = false;
    /**
     * Permits one automatic retry of a fresh load after a network error. The error handler clears
     * it, so a second failure shows a toast instead of looping, and so does any answer.
     */
    boolean isFirstPager = false;
    /**
     * Sent as they are in every request, so they stay empty until a range is picked; onDateSet
     * leaves them in yyyy-MM-dd form.
     */
    String startDate = "", endDate = "";
    SharedPreferences logindetails;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income);

        im_back = findViewById(R.id.im_back);
        tv_disp = findViewById(R.id.tv_disp);
        im_searchicon = findViewById(R.id.im_searchicon);
        im_cancel = findViewById(R.id.im_cancel);
        tv_srchtext = findViewById(R.id.tv_srchtext);
        tv_srchtext.setText("Search by Date");

        logindetails = getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        tv_totalincome = findViewById(R.id.tv_totalincome);

        recyclerView = findViewById(R.id.listview);
        calenadr = Calendar.getInstance();
        // calenadr is read only here and in the cancel handler, so both show the date from when
        // the activity was created.
        tv_disp.setText("Total Income till "+" "+new SimpleDateFormat("dd-MM-yyyy").format(calenadr.getTime()));

        // Drops the date filter and reloads from page 1. isFirstPager is not set here, so a
        // network error on this reload shows a toast without the automatic retry.
        im_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_disp.setText("Total Income till "+" "+new SimpleDateFormat("dd-MM-yyyy").format(calenadr.getTime()));
                im_cancel.setVisibility(View.INVISIBLE);
                tv_srchtext.setText("Search by Date");
                startDate = "";
                endDate = "";
                lists.clear();
                page = 0;
                limit = 0;
                recyclerView.setAdapter(adapter);
                getIncome();
            }
        });
        im_searchicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectData();
            }
        });

        adapter = new IncomeAdapter(IncomeActivity.this, lists);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!isLoading) {
                    // Fires only when the last loaded row is visible. With 30 rows, index 29
                    // visible and page 1 of limit 3, this loads page 2. With an empty list, page
                    // and limit are both 0, so nothing loads.
                    if (linearLayoutManager.findLastVisibleItemPosition() == lists.size() - 1) {
                        if (page < limit)
                            getIncome();
                    }
                }
            }

        });
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_srchtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectData();
            }
        });

        // The first load is the one case, besides a new date range, where a network error gets one
        // automatic retry.
        isFirstPager = true;
        getIncome();

    }

    /**
     * Opens the picker with today as its starting date; the chosen range arrives in onDateSet
     * because this activity is passed as the listener.
     */
    private void selectData() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                IncomeActivity.this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.show(getFragmentManager(), "Datepickerdialog");

    }

    /**
     * Each call creates a new blocking progress dialog, marks a load as running so the scroll
     * listener waits, and queues one POST for page + 1.
     */
    public void getIncome() {
        ShowProgressDilog(IncomeActivity.this);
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
                Log.d("code---->", response);
                itemIncome itemIncome;
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // status must be present but is not checked; the data is parsed either way
                    jsonObject.getString("status");
                    JSONObject data=jsonObject.getJSONObject("data");
                    JSONObject transactionMetrics=data.getJSONObject("transaction_metrics");
                    // The total is replaced by each page's answer, not added up across pages.
                    tv_totalincome.setText("CAD "+transactionMetrics.getString("total"));
                    JSONArray jsonArray=data.getJSONArray("transactions");
                    // Any missing key throws here. Rows already appended stay in the list, but
                    // page and limit keep their old values, so the next scroll asks for the same
                    // page again.
                    for (int j=0;j<jsonArray.length();j++)
                    {
                        itemIncome=new itemIncome();
                        JSONObject singleitem=jsonArray.getJSONObject(j);
                        itemIncome.setAmount_paid(singleitem.getString("amount_paid"));
                        itemIncome.setCustomer_name(singleitem.getString("customer_name"));
                        itemIncome.setDatee(singleitem.getString("transaction_time"));
                        itemIncome.setInvoice_link(singleitem.getString("invoice_link"));
                        itemIncome.setPayment_method(singleitem.getString("payment_method"));
                        itemIncome.setJob_type(singleitem.getString("job_type"));
                        lists.add(itemIncome);

                    }
                    JSONObject pagination=data.getJSONObject("pagination");
                    // Both counters arrive as strings; a value that is not a number throws and
                    // ends up in the catch below.
                    page=Integer.parseInt(pagination.getString("current_page"));
                    limit=Integer.parseInt(pagination.getString("total_pages"));
                    isLoading=false;
                } catch (Exception e) {
                    isLoading=false;
                    e.printStackTrace();
                    Toast.makeText(IncomeActivity.this, "No Data Available", Toast.LENGTH_LONG).show();
                }
                // Also runs after a failed parse, so any rows appended before the failure are
                // still drawn.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the first failure of a fresh load retries. Because the retry clears
                // isFirstPager, it cannot loop.
                isLoading=false;
                if (isFirstPager) {
                    isFirstPager = false;
                    DismissProgress();
                    getIncome();
                } else {
                    DismissProgress();
                    Toast.makeText(IncomeActivity.this, "Something went wrong,Try Again", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("vendor_id", logindetails.getString("id", ""));
                params.put("start_date", startDate);
                params.put("end_date", endDate);
                // page 0 becomes "1", so a reset always starts from the first page.
                params.put("page", String.valueOf(page + 1));
                params.put("limit", "30");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new ArrayMap<>();
                headers.put("access_token", logindetails.getString("access_token", ""));
                return headers;
            }
        };
        MyVolley.init(this);
        MyVolley.getRequestQueue().add(stringRequest);
    }
    /**
     * The dialog cannot be dismissed by the user, so it stays until DismissProgress runs on an
     * answer or an error. The custom layout is set after show().
     */
    void ShowProgressDilog(Context context) {
        pDialog = new ProgressDialog(context);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }


    /**
     * Only the most recently created dialog is held, and the null check covers a dismiss before
     * any dialog was shown.
     */
    void DismissProgress() {
        if (pDialog != null) {
            if (pDialog.isShowing())
                pDialog.dismiss();
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        // The picker's months count from 0, as Calendar.MONTH does for the start values, so 2
        // becomes 3.
        int month = monthOfYear + 1;
        int monthEnd = monthOfYearEnd + 1;
        // Pads to at least two digits: day 5 gives "05". A four-digit year is left as it is.
        DecimalFormat formatters = new DecimalFormat("00");

        // This dd-MM-yyyy form is only for the heading; both values are rebuilt below for the
        // request.
        startDate = formatters.format(dayOfMonth) + "-" + formatters.format(month) + "-" + formatters.format(year);
        endDate = formatters.format(dayOfMonthEnd) + "-" + formatters.format(monthEnd) + "-" + formatters.format(yearEnd);
        tv_disp.setText("Income from " + " "+startDate + " to " + " "+endDate);
        startDate = year + "-" + month + "-" + dayOfMonth;
        // The request uses the padded yyyy-MM-dd form, for example year, "03", "05" joined by
        // dashes.
        startDate = formatters.format(year) + "-" + formatters.format(month) + "-" + formatters.format(dayOfMonth);
        endDate = formatters.format(yearEnd) + "-" + formatters.format(monthEnd) + "-" + formatters.format(dayOfMonthEnd);

        im_cancel.setVisibility(View.VISIBLE);
        tv_srchtext.setText("Change Date");
        // A new range gets the same single retry on a network error as the first load.
        isFirstPager = true;
        lists.clear();
        page = 0;
        limit = 0;
        // Re-attaching the adapter redraws the now-empty list, as the cancel does, even if the
        // reload fails.
        recyclerView.setAdapter(adapter);
        getIncome();
    }
}
