/*
 * Loads one job's payment breakdown from the server and shows it as a read-only receipt. onCreate
 * wires the views and list adapters in initView. getPaymentDetails then posts the vendor and job
 * ids stored in the "logindetails" preferences behind a blocking progress dialog. The request
 * layer answers through one of the IJSONParseListener callbacks, and each of them dismisses that
 * dialog first. SuccessResponse fills the totals, the price rows, the extra item rows and the
 * payment split rows from the "data" object, while every other outcome ends in an error alert or
 * nothing. Both the close and okay buttons just finish the activity.
 */
package app.tellero.Activity.Payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tellero.Adapter.InvoicePriceAdapter;
import app.tellero.Adapter.PaymentDetailsAddItemsAdapter;
import app.tellero.Adapter.PaymentDetailsPaymentMethodAdapter;
import app.tellero.Model.ModelAdditionalItems;
import app.tellero.NetworkOperation.IJSONParseListener;
import app.tellero.NetworkOperation.JSONRequestResponse;
import app.tellero.NetworkOperation.MyVolley;
import app.tellero.R;
import app.tellero.Utils.Constant;
import app.tellero.Utils.NonScrollListView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IJSONParseListener so the request object can call back into this activity; the
 * request code passed with each call tells the callbacks which request answered.
 */
public class PaymentReceipt extends AppCompatActivity implements IJSONParseListener{

    ImageView close_btn_popup_payment_details;
    TextView note_popup_payment_details;
    TextView subtotal_popup_payment_details;
    TextView tax_popup_payment_details;
    TextView service_charge_type_payment_details;
    TextView credits_popup_payment_details;
    TextView discount_popup_payment_details;
    TextView total_amount_payment_details;
    TextView okay_btn_popup_payment_details;

    NonScrollListView payment_method_details_popup_payment_details;
    PaymentDetailsPaymentMethodAdapter paymentMethodAdapter;

    NonScrollListView additional_item_cost_listview_popup_paymentdetails;
    PaymentDetailsAddItemsAdapter paymentDetailsAddItemsAdapter;
    RecyclerView recyclerPrice;

    /**
     * Created before the adapters that receive them; SuccessResponse appends rows here and then
     * calls notifyDataSetChanged on those adapters rather than passing in a new list.
     */
    ArrayList<ModelAdditionalItems>additionalItemsList;
    /**
     * Holds payment split rows, reusing ModelAdditionalItems with only the name (payment method)
     * and total price (amount to be paid) set.
     */
    ArrayList<ModelAdditionalItems>paymentMethodList;

    SharedPreferences logindetails;
    ProgressDialog pDialog;

    /**
     * Request code sent with the payment details call and compared in SuccessResponse; an answer
     * carrying any other code only closes the progress dialog.
     */
    int GET_PAYMENT_DETAILS=701;
    TextView txtApplicationFee,txtNetDiscount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_payment_details);
        // initView must run first, because getPaymentDetails reads logindetails, which initView
        // assigns, and the response handler writes to the views and lists it creates.
        initView();
        getPaymentDetails();

        close_btn_popup_payment_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        okay_btn_popup_payment_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    void initView()
    {
        // The id, job_id and access_token read from here are written elsewhere.
        logindetails = getSharedPreferences("logindetails", MODE_PRIVATE);

        additionalItemsList=new ArrayList<ModelAdditionalItems>();
        paymentMethodList=new ArrayList<ModelAdditionalItems>();

        close_btn_popup_payment_details = findViewById(R.id.close_btn_popup_payment_details);
        note_popup_payment_details = findViewById(R.id.note_popup_payment_details);
        subtotal_popup_payment_details = findViewById(R.id.subtotal_popup_payment_details);
        tax_popup_payment_details = findViewById(R.id.tax_popup_payment_details);
        credits_popup_payment_details = findViewById(R.id.credits_popup_payment_details);
        discount_popup_payment_details = findViewById(R.id.discount_popup_payment_details);
        total_amount_payment_details = findViewById(R.id.total_amount_payment_details);
        okay_btn_popup_payment_details = findViewById(R.id.okay_btn_popup_payment_details);
        payment_method_details_popup_payment_details = findViewById(R.id.payment_method_details_popup_payment_details);
        additional_item_cost_listview_popup_paymentdetails = findViewById(R.id.additional_item_cost_listview_popup_paymentdetails);
        service_charge_type_payment_details = findViewById(R.id.service_charge_type_payment_details);
        recyclerPrice = findViewById(R.id.recyclerPrice);
        txtApplicationFee = findViewById(R.id.txtApplicationFee);
        txtNetDiscount = findViewById(R.id.txtNetDiscount);

        // Both list views get their adapters here while the lists are still empty, so the screen
        // renders before the response arrives.
        paymentDetailsAddItemsAdapter = new PaymentDetailsAddItemsAdapter(this,R.layout.child_popup_payment_details_additional_items, additionalItemsList);
        additional_item_cost_listview_popup_paymentdetails.setAdapter(paymentDetailsAddItemsAdapter);

        paymentMethodAdapter = new PaymentDetailsPaymentMethodAdapter(this,R.layout.child_popup_payment_details_payment_methods, paymentMethodList);
        payment_method_details_popup_payment_details.setAdapter(paymentMethodAdapter);

        // The price list gets only a layout manager now; its adapter is created in setData once
        // the price array is known.
        recyclerPrice.setLayoutManager(new LinearLayoutManager(this));
        recyclerPrice.setItemAnimator(new DefaultItemAnimator());
    }

    // Get payment details
    void getPaymentDetails()
    {
        JSONRequestResponse requestResponse=new JSONRequestResponse(this);

        Bundle bundle=new Bundle();
        // Missing preference keys fall back to empty strings, so the request is still sent with
        // blank ids rather than failing locally.
        bundle.putString("vendor_id",logindetails.getString("id",""));
        bundle.putString("job_id",logindetails.getString("job_id",""));
        // The dialog is shown before the request starts and is closed by whichever callback
        // answers.
        ShowProgressDilog(PaymentReceipt.this);
        MyVolley.init(this);

        // The request code lets the shared callbacks tell this answer apart; the stored access
        // token, or an empty string when none is saved, goes along with it.
        requestResponse.getResponse(Request.Method.POST,"https://connect.example/api/VendorApi/getJobPayment", GET_PAYMENT_DETAILS,this, bundle, false,logindetails.getString("access_token",""));
    }

    void ShowProgressDilog(Context context)
    {
        // Each call builds a new dialog and overwrites pDialog, so DismissProgress can only close
        // the most recent one.
        pDialog = new ProgressDialog(context);
        pDialog.show();
        // Not cancelable, so back presses cannot close it; only DismissProgress does.
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The custom layout is set after show(), so it replaces the content the dialog builds
        // while showing; the transparent window background leaves only that layout visible.
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }

    void DismissProgress()
    {
        // Covers a callback arriving when no dialog was ever created or the dialog is already
        // closed.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    //Get response from server
    @Override
    public void ErrorResponse(VolleyError error, int RequestType)
    {
        DismissProgress();
        // In Volley, NoConnectionError is a subclass of NetworkError, so it has to be matched here
        // before the NetworkError branch. Error types that match none of these branches close the
        // dialog without any alert.
        if (error instanceof TimeoutError || error instanceof NoConnectionError)
        {
            Constant.showErrorAlert(PaymentReceipt.this, "Connection Timed Out");
        }
        else if (error instanceof AuthFailureError)
        {
            Constant.showErrorAlert(PaymentReceipt.this,"Authorization failure");
        }
        else if (error instanceof ServerError)
        {
            Constant.showErrorAlert(PaymentReceipt.this,"Please retry after some time") ;
        }
        else if (error instanceof NetworkError)
        {
            Constant.showErrorAlert(PaymentReceipt.this,"Network Error") ;
        }
    }

    @Override
    public void SuccessResponse(JSONObject response, int RequestType)
    {
        DismissProgress();
        if (RequestType == GET_PAYMENT_DETAILS)
        {
            try{
                System.out.println("Response for GET_PAYMENT_DETAILS -------- "+response.toString());
                // Any status other than success closes the dialog and leaves the screen empty,
                // with no message.
                if (response.getString("status").equalsIgnoreCase("success"))
                {
                    JSONObject dataObject=response.getJSONObject("data");

                    JSONObject payDetailsObject=dataObject.getJSONObject("payment_details");

                    // The raw array goes straight to a new InvoicePriceAdapter; because this runs
                    // before the other fields, the price rows can already be on screen when a
                    // later key is missing.
                    setData(dataObject.getJSONArray("payment_details_array"));

                    service_charge_type_payment_details.setText("Service charge ("+payDetailsObject.getString("service_charge_type")+")");

                    JSONArray timeDetailsArray=dataObject.getJSONArray("time_details");
                    // Only the first time entry is read; an empty array throws here and lands in
                    // the catch block.
                    JSONObject timeDetailsObject=timeDetailsArray.getJSONObject(0);

                    note_popup_payment_details.setText(timeDetailsObject.getString("note"));

                    JSONObject totalDetailsObject=dataObject.getJSONObject("total_details");
                    // Amounts arrive as strings and are shown with two decimals, so "12.5" becomes
                    // "12.50", and a non-numeric value throws NumberFormatException, caught below.
                    // String.format uses the default locale, so the separator can be a comma.
                    subtotal_popup_payment_details.setText(String.format("%.2f",Double.parseDouble(totalDetailsObject.getString("subtotal"))));
                    credits_popup_payment_details.setText(String.format("%.2f",Double.parseDouble(totalDetailsObject.getString("credits"))));
                    discount_popup_payment_details.setText(String.format("%.2f",Double.parseDouble(totalDetailsObject.getString("discount"))));
                    total_amount_payment_details.setText(String.format("%.2f",Double.parseDouble(totalDetailsObject.getString("total"))));
                    txtApplicationFee.setText(String.format("%.2f",Double.parseDouble(totalDetailsObject.getString("application_fee"))));
                    txtNetDiscount.setText(String.format("%.2f",Double.parseDouble(totalDetailsObject.getString("net_amount"))));

                    JSONArray itemDetailsArray=dataObject.getJSONArray("item_details");
                    // The length check only skips setup for an empty array; the adapter is
                    // notified either way, so an empty list just shows no rows.
                    if (itemDetailsArray.length()!=0)
                    {
                        JSONObject itemDetailsObject;
                        ModelAdditionalItems modelAdditionalItems;
                        for (int item=0; item<itemDetailsArray.length(); item++)
                        {
                            itemDetailsObject=itemDetailsArray.getJSONObject(item);

                            modelAdditionalItems=new ModelAdditionalItems();
                            modelAdditionalItems.setName(itemDetailsObject.getString("item_name"));
                            modelAdditionalItems.setQty(itemDetailsObject.getString("item_quantity"));
                            modelAdditionalItems.setTax(itemDetailsObject.getString("tax_amount"));
                            modelAdditionalItems.setTotalPrice(itemDetailsObject.getString("total_price"));
                            modelAdditionalItems.setUnitprice(itemDetailsObject.getString("unit_price"));

                            additionalItemsList.add(modelAdditionalItems);
                        }
                    }
                    paymentDetailsAddItemsAdapter.notifyDataSetChanged();

                    JSONArray splitDetailsArray=dataObject.getJSONArray("split_details");
                    if (splitDetailsArray.length()!=0)
                    {
                        JSONObject splitDetailsObject;
                        ModelAdditionalItems modelAdditionalItems;
                        for (int split=0; split<splitDetailsArray.length(); split++)
                        {
                            splitDetailsObject=splitDetailsArray.getJSONObject(split);

                            modelAdditionalItems=new ModelAdditionalItems();
                            modelAdditionalItems.setName(splitDetailsObject.getString("payment_method"));
                            modelAdditionalItems.setTotalPrice(splitDetailsObject.getString("amount_tobe_paid"));

                            paymentMethodList.add(modelAdditionalItems);
                        }
                    }
                    paymentMethodAdapter.notifyDataSetChanged();
                }
            }
            catch (Exception e)
            {
                // The user sees whatever was filled before the exception, with a retry message.
                e.printStackTrace();
                Constant.showErrorAlert(PaymentReceipt.this,"Please retry after some time");
            }
        }
    }

    private void setData(JSONArray jsonArray) {
        // A fresh adapter is built on every call instead of updating the old one, and it receives
        // the JSON array itself rather than parsed model objects.
        InvoicePriceAdapter priceAdapter=new InvoicePriceAdapter(this,jsonArray);
        recyclerPrice.setAdapter(priceAdapter);
    }

    @Override
    public void SuccessResponseArray(JSONArray response, int RequestType)
    {
        // This screen expects a JSON object, so an array answer is treated as a failed request.
        DismissProgress();
        Constant.showErrorAlert(PaymentReceipt.this,"Please retry after some time");
    }

    @Override
    public void SuccessResponseRaw(String response, int RequestType) {

        DismissProgress();
        // A raw string answer is likewise treated as a failure, with the same retry message.
        Constant.showErrorAlert(PaymentReceipt.this,"Please retry after some time");
    }
}
