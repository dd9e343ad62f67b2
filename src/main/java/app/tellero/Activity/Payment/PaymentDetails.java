/*
 * Lets a vendor set a job's duration, its service charge, a discount and extra line items, then
 * works out the final charge and moves on to payment options. The static `time` field holds the
 * duration in milliseconds. Editing hours or minutes goes through updateTimeMethod into
 * setPriceByHourAndMinutes, which stores the base charge in GlobalTotalPrice, adds the item totals
 * and 13 percent of the base, subtracts the discount and writes final_price_payment_details. For
 * "blue" jobs the base comes from the server: countPayment's response fills totalBlueJobPayment
 * and reruns the same path, and getJobDetail first loads the rates when AcceptedJob.isFromAccept
 * is set. Each added item is a row in a container, tagged with a JSONObject that the other methods
 * sum, replace, delete and serialise. The charge button stores everything in the "paymentdetails"
 * preferences and starts PaymentOptions.
 */
package app.tellero.Activity.Payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tellero.Activity.JobProgress.AcceptedJob;
import app.tellero.Activity.VendorDetails.DashboardActivity;
import app.tellero.Adapter.PaymentDetailsPopupAdapter;
import app.tellero.Adapter.PriceListAdapter;
import app.tellero.CallBack.Citylistner;
import app.tellero.Model.JobsModel;
import app.tellero.NetworkOperation.IJSONParseListener;
import app.tellero.NetworkOperation.JSONRequestResponse;
import app.tellero.NetworkOperation.MyVolley;
import app.tellero.R;
import app.tellero.Utils.Constant;
import app.tellero.Utils.DecimalDigitsInputFilter;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the Citylistner that receives dropdown picks through checkIsSelected, as the focus
 * listener for the add-item popup's fields, and as the IJSONParseListener that receives both
 * server responses.
 */
public class PaymentDetails extends AppCompatActivity implements Citylistner, View.OnFocusChangeListener,IJSONParseListener{

    /**
     * Holds the final amount, always written with Locale.US "%.2f", so the charge button can test
     * for the exact text "0.00".
     */
    public static TextView final_price_payment_details;
    /**
     * Job duration in milliseconds. Because it is static, its value outlives this activity
     * instance; onCreate and initView read it as the starting duration, and updateTimeMethod
     * overwrites it whenever hours or minutes change.
     */
    public static long time;
    /**
     * The "paymentdetails" preferences file; it is only written, when the charge button succeeds.
     */
    SharedPreferences paymentdetails;
    /**
     * 13 percent of GlobalTotalPrice, recomputed by each price method before it is added to the
     * total. Item totals are never part of this base.
     */
    double tax=0.0;
    /**
     * popup shows the minutes or charge-type dropdown; popupItemlist shows the add-item form, and
     * checkRequiredField looks up its labels inside that popup's content view.
     */
    PopupWindow popup,popupItemlist;
    FrameLayout minutes_layout_payment_details,deduction_type_payment_details,service_charge_type_layout_payment_details;
    TextView job_duration_payment_details,minutes_payment_details,service_charge_payment_details,discount_payment_details,req_fld_item_name_popup_add_item,req_fld_item_quantity_popup_add_item,req_fld_unit_price_popup_add_item,req_fld_item_percentage_popup_add_item,req_fld_total_price_popup_add_item;
    LinearLayout container_add_item_patyment_details,add_item_layout_payment_details,llPrice,llDiscount,llFinalPrice;
    TextView edit_payment_details,charge_payment_details,txtDiscontError,price_perhour_text_paymentdetails;
    int hours,minutes;
    ImageView back_btn_payment_details;
    EditText hours_payment_details,price_per_hour_payment_details,discount_price_payment_details,item_name_popup_add_item,item_quantity_popup_add_item,unit_price_popup_add_item,item_percentage_popup_add_item,total_price_popup_add_item;
    EditText additional_note_payment_details;
    RelativeLayout job_duration_layout_payment_details;
    LinearLayout edit_job_duration_payment_details,llEditPrice;

    ArrayList<String> minutesList,serviceChargeTypeList;
    ArrayList<Integer> requiredfieldList;
    /**
     * Base service charge without items, the 13 percent part or the discount.
     * setPriceByHourAndMinutes is the only place that assigns it; the other methods read it.
     */
    double GlobalTotalPrice=0;
    /**
     * While true, addItemToView replaces the row whose tag is the same object as editAddItemTag
     * instead of appending a new row.
     */
    boolean editAddItemFlag=false;
    JSONObject editAddItemTag;
    /**
     * The server's total for a blue job, kept as text and parsed in setPriceByHourAndMinutes; "0"
     * until a response or a zero duration changes it.
     */
    String totalBlueJobPayment="0";
    ProgressDialog pDialog;
    RecyclerView recyclerPrice;
    JobsModel data;
    /**
     * Request codes passed to getResponse and matched again in SuccessResponse to tell the two
     * replies apart.
     */
    int GET_PAYMENT_AMOUNT=999;int GET_JOB_DETAIL=998;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_details);


        // initView must run first, because it creates the three lists that the set...List methods
        // fill and finds every view the listeners below use.
        initView();
        setMinutesList();
        setServiceChargeTypeList();
        setRequiredfieldList();

        // Durations under one minute are cleared, e.g. 45000 ms becomes 0, so the charge button
        // will then ask for a time.
        if(time<1000*60){
            time=0;
        }

        // Blue jobs hide the editable price and show a list of server rates; other jobs keep the
        // editable price and the discount.
        if(Constant.JOB_TYPE.equalsIgnoreCase("blue")){
            llFinalPrice.setVisibility(View.INVISIBLE);
            // From the accept flow the rates are not yet known, so they are fetched first.
            // Otherwise they come from the JobsModel Parcelable passed in the intent as "data".
            if(AcceptedJob.isFromAccept){
                getJobDetail();
            }else {
                llEditPrice.setVisibility(View.GONE);
                llPrice.setVisibility(View.VISIBLE);
                data=getIntent().getParcelableExtra("data");
                PriceListAdapter adapter=new PriceListAdapter(data.getServiceRate());
                recyclerPrice.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                recyclerPrice.setItemAnimator(new DefaultItemAnimator());
                recyclerPrice.setAdapter(adapter);
                // The first service rate's value is placed in the hidden price field; the blue
                // price path ignores it and uses the server total instead.
                price_per_hour_payment_details.setText(data.getServiceRate().get(0).getValue());
                llDiscount.setVisibility(View.GONE);
                // Asks the server for the total of the current duration; the reply arrives in
                // SuccessResponse under GET_PAYMENT_AMOUNT.
                countPayment(String.valueOf(time));
            }
        }else {
            llEditPrice.setVisibility(View.VISIBLE);
            llPrice.setVisibility(View.GONE);
            llFinalPrice.setVisibility(View.VISIBLE);
        }

        //on click listener by add item
        add_item_layout_payment_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing the flag makes addItemToView append the new row instead of replacing an
                // edited one.
                editAddItemFlag=false;
                addItemPopup("","","","","");
            }
        });

        //on click listener by edit btn
        edit_payment_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the read-only duration for the editors, pre-filled from time, e.g. 5400000
                // ms gives 1 hour and 30 minutes.
                job_duration_layout_payment_details.setVisibility(View.GONE);
                edit_job_duration_payment_details.setVisibility(View.VISIBLE);
                minutes_payment_details.setText(String.valueOf(getMinutesfromMilisecforText(time)));
                // Setting the hours text fires the hours watcher, which rebuilds time from both
                // fields and recomputes the price.
                hours_payment_details.setText(String.valueOf(getHourfromMilisec(time)));

            }
        });

        //on click listener by minutes
        minutes_layout_payment_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dropdown under the tapped field; the chosen entry comes back through
                // checkIsSelected.
                showPopup(PaymentDetails.this,minutes_layout_payment_details,minutesList);
            }
        });

        //on click listener by service charge type
        service_charge_type_layout_payment_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(PaymentDetails.this,service_charge_type_layout_payment_details,serviceChargeTypeList);
            }
        });

        //on text changed listener for edit-text price by hours and 00 minutes
        price_per_hour_payment_details.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Keeps at most two digits after a dot or comma. For "12.345" the dot is at 2,
                // 2+3=5 is within the last index 5, so the text becomes "12.34". The setText call
                // fires this watcher again, but the shorter text fails the length test, which ends
                // the repeat.
                String trimmed= s.toString();

                // A trailing separator such as "12." is left alone so the user can keep typing
                // decimals.
                if(trimmed.contains(".") && s.charAt(s.length()-1)!='.'){
                    if((trimmed.indexOf(".")+3<=trimmed.length()-1)){
                        trimmed=trimmed.substring(0,trimmed.indexOf(".")+3);
                        price_per_hour_payment_details.setText(trimmed);
                        // setText puts the cursor at the start, so it is moved back to the end of
                        // the trimmed text.
                        price_per_hour_payment_details.setSelection(trimmed.length());
                    }
                }
                else if(trimmed.contains(",") && s.charAt(s.length()-1)!=','){
                    if((trimmed.indexOf(",")+3<=trimmed.length()-1)){
                        trimmed=trimmed.substring(0,trimmed.indexOf(",")+3);
                        price_per_hour_payment_details.setText(trimmed);
                        price_per_hour_payment_details.setSelection(trimmed.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field counts as a price of 0. A lone "." makes the parse inside
                // setPriceByHourAndMinutes throw, which is caught there and leaves the final price
                // as it was.
                if(s.length()!=0) {
                    setPriceByHourAndMinutes(s.toString(),time);
                }else {
                    setPriceByHourAndMinutes("0",time);
                }
            }
        });

        //on text changed listener for edit-text hours
        hours_payment_details.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both texts go through Integer.parseInt before updateTimeMethod runs, so a
                // non-numeric hours or minutes value throws, is caught here, and leaves time
                // unchanged.
                try {
                    if(s.length()!=0) {
                    updateTimeMethod(Integer.parseInt(s.toString()),Integer.parseInt(minutes_payment_details.getText().toString()));
                    }else {
                        updateTimeMethod(0,Integer.parseInt(minutes_payment_details.getText().toString()));
                    }

                    // For blue jobs a zero duration clears the total without a request; any other
                    // duration sends a new server request on each edit.
                    if(Constant.JOB_TYPE.equalsIgnoreCase("blue"))
                    {
                        if(time==0){
                            totalBlueJobPayment="0.0";
                            setPriceByHourAndMinutes("0",time);
                        }else {
                            countPayment(String.valueOf(time));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //on text changed listener for edit-text deduction price
        discount_price_payment_details.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same two-decimal trimming as the price field, applied to the discount.
                String trimmed= s.toString();


                if(trimmed.contains(".") && s.charAt(s.length()-1)!='.'){
                    if((trimmed.indexOf(".")+3<=trimmed.length()-1)){
                        trimmed=trimmed.substring(0,trimmed.indexOf(".")+3);
                        discount_price_payment_details.setText(trimmed);
                        discount_price_payment_details.setSelection(trimmed.length());

                    }
                }
                else if(trimmed.contains(",") && s.charAt(s.length()-1)!=','){
                    if((trimmed.indexOf(",")+3<=trimmed.length()-1)){
                        trimmed=trimmed.substring(0,trimmed.indexOf(",")+3);
                        discount_price_payment_details.setText(trimmed);
                        discount_price_payment_details.setSelection(trimmed.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty discount counts as 0, so clearing the field restores the undiscounted
                // total.
                if(s.length()!=0) {
                    discountToFinalPrice(s.toString());
                }else {
                    discountToFinalPrice("0");
                }

            }
        });


        //on click listener by charge btn
        charge_payment_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // The "error" tag is set by the price methods when the discount is larger than
                    // the amount it is taken from. The checks run in order: discount, time, note,
                    // then a non-zero final price.
                    if (v.getTag().toString().equalsIgnoreCase("error")) {

                        Toast.makeText(PaymentDetails.this, "Discount amount is bigger that lumpsum/hourly charged amount", Toast.LENGTH_SHORT).show();
                    } else if (time <= 0) {
                        Toast.makeText(PaymentDetails.this, "Please select time.", Toast.LENGTH_SHORT).show();
                    } else if (additional_note_payment_details.getText().toString().equalsIgnoreCase("")) {
                        additional_note_payment_details.requestFocus();
                        additional_note_payment_details.setError("Additional note can not be blank");
                    } else if (!final_price_payment_details.getText().toString().equalsIgnoreCase("") && !final_price_payment_details.getText().toString().equalsIgnoreCase("0.00")) {
                        SharedPreferences.Editor editor = paymentdetails.edit();
                        // These keys are what the next screen can read back from the
                        // "paymentdetails" preferences.
                        editor.putString("edited_duration_formatted", Constant.formatMilliSecondsToTime(time));
                        editor.putString("edited_duration_miliseconds", String.valueOf(time));
                        editor.putString("service_charge_type", service_charge_payment_details.getText().toString());
                        editor.putString("service_charge_price", price_per_hour_payment_details.getText().toString());
                        editor.putString("deduction_type", discount_payment_details.getText().toString());
                        if (discount_price_payment_details.getText().toString().equalsIgnoreCase("")) {
                            editor.putString("deduction_price", "0");
                        } else {
                            editor.putString("deduction_price", discount_price_payment_details.getText().toString());
                        }
                        editor.putString("additional_note", additional_note_payment_details.getText().toString());
                        editor.putString("total_amount", final_price_payment_details.getText().toString());
                        // Stores every item row's tag as one JSON array string, or "[]" when no
                        // item was added.
                        editor.putString("additional_item", getAllAdditionalItemDetails());
                        // Formatted with a dot whatever the device locale, like total_amount.
                        editor.putString("service_amount", String.format(Locale.US, "%.2f", GlobalTotalPrice));
                        // Stored unrounded, e.g. a base of 100 gives "13.0".
                        editor.putString("tax", String.valueOf(tax));
                        editor.apply();
                        //call next activity
                        Constant.JOBS_FLAG = "Completed";
                        // finish() keeps this screen out of the back stack once the charge goes
                        // ahead.
                        startActivity(new Intent(PaymentDetails.this, PaymentOptions.class));
                        finish();
                    } else {
                        // Reached when the final price is empty or "0.00".
                        if (time <= 0) {
                            Toast.makeText(PaymentDetails.this, "Please select time", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PaymentDetails.this, "Please enter amount", Toast.LENGTH_SHORT).show();
                        }
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        });

        back_btn_payment_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes the activity. When it was the task's only
        // activity, the dashboard is started in a fresh, cleared task so that the user is not
        // dropped out of the app.
        super.onBackPressed();
        if (isTaskRoot()) {
            // call your main screen activit here

            Intent intent = new Intent(this, DashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    void initView(){
        // Creates the lists and preference handle that the rest of onCreate depends on before any
        // view is found.
        paymentdetails=getSharedPreferences("paymentdetails",MODE_PRIVATE);
        minutesList=new ArrayList<>();
        serviceChargeTypeList=new ArrayList<>();
        requiredfieldList=new ArrayList<>();

        back_btn_payment_details=(ImageView)findViewById(R.id.back_btn_payment_details);
        job_duration_payment_details=(TextView)findViewById(R.id.job_duration_payment_details);
        edit_payment_details=(TextView)findViewById(R.id.edit_payment_details);
        service_charge_payment_details=(TextView)findViewById(R.id.service_charge_payment_details);
        discount_payment_details=(TextView)findViewById(R.id.discount_payment_details);
        service_charge_type_layout_payment_details=(FrameLayout)findViewById(R.id.service_charge_type_layout_payment_details);
        deduction_type_payment_details=(FrameLayout)findViewById(R.id.deduction_type_payment_details);
        price_per_hour_payment_details=(EditText)findViewById(R.id.price_per_hour_payment_details);
        discount_price_payment_details=(EditText)findViewById(R.id.discount_price_payment_details);
        txtDiscontError=findViewById(R.id.txtDiscontError);
        additional_note_payment_details=(EditText)findViewById(R.id.additional_note_payment_details);
        container_add_item_patyment_details=(LinearLayout)findViewById(R.id.container_add_item_patyment_details);
        add_item_layout_payment_details=(LinearLayout)findViewById(R.id.add_item_layout_payment_details);
        final_price_payment_details=(TextView)findViewById(R.id.final_price_payment_details);
        charge_payment_details= (TextView)findViewById(R.id.charge_payment_details);

        minutes_layout_payment_details=(FrameLayout)findViewById(R.id.minutes_layout_payment_details);
        minutes_payment_details=(TextView)findViewById(R.id.minutes_payment_details);
        hours_payment_details=(EditText)findViewById(R.id.hours_payment_details);
        job_duration_layout_payment_details=(RelativeLayout)findViewById(R.id.job_duration_layout_payment_details);
        edit_job_duration_payment_details=(LinearLayout)findViewById(R.id.edit_job_duration_payment_details);

        price_perhour_text_paymentdetails=(TextView)findViewById(R.id.price_perhour_text_paymentdetails);
        llEditPrice=(LinearLayout)findViewById(R.id.llEditPrice);
        llPrice=(LinearLayout)findViewById(R.id.llPrice);
        recyclerPrice=(RecyclerView)findViewById(R.id.recyclerPrice);
        llDiscount=(LinearLayout)findViewById(R.id.llDiscount);
        llFinalPrice=(LinearLayout)findViewById(R.id.llFinalPrice);

        // An empty tag marks the charge button as valid, and it keeps getTag().toString() in the
        // click handler from failing on null.
        charge_payment_details.setTag("");
        // This runs before onCreate clears durations under a minute; they show as 0 minutes
        // anyway, e.g. 30000 ms gives "0 Hours 0 Minutes".
        job_duration_payment_details.setText(getHourMinutesText(time));
        // setFilters replaces any filters set in the layout with this single one.
        price_per_hour_payment_details.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
        discount_price_payment_details.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});

    }

    /**
     * Attached to each add-item field except the total, so every keystroke revalidates the form
     * and refreshes the computed total.
     */
    private TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            validationCheck();

        }
    };

    /**
     * Walks the view tree depth first, giving every EditText the focus listener and an empty tag,
     * and giving each one except the total field the shared watcher.
     */
    private EditText GetAllEditText(ViewGroup v) {

        EditText found=null;
        View child;
        for (int i = 0; i < v.getChildCount(); i++) {
            child = v.getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setOnFocusChangeListener(this);
                // The total field is written by validationCheck itself; a watcher on it would
                // rerun validationCheck from its own setText.
                if(((EditText) child).getId() !=R.id.total_price_popup_add_item){
                    ((EditText) child).addTextChangedListener(textWatcher);
                }
                ((EditText) child).setTag("");
            } else if (child instanceof ViewGroup) {
                found = GetAllEditText((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return found;
    }

    /**
     * Marks each empty required field with its label, a red background and the "error" tag,
     * clearing all three once it is filled. Then recomputes the item total as quantity × unit
     * price plus the percentage.
     */
    void validationCheck(){
        if(item_name_popup_add_item.getText().toString().equalsIgnoreCase("")){
            req_fld_item_name_popup_add_item.setVisibility(View.VISIBLE);
            item_name_popup_add_item.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
            item_name_popup_add_item.setTag("error");

        }else {
            req_fld_item_name_popup_add_item.setVisibility(View.GONE);
            item_name_popup_add_item.setBackground(getResources().getDrawable(R.drawable.create_account_border));
            item_name_popup_add_item.setTag("");
        }

        if(item_quantity_popup_add_item.getText().toString().equalsIgnoreCase("")){
            req_fld_item_quantity_popup_add_item.setVisibility(View.VISIBLE);
            item_quantity_popup_add_item.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
            item_quantity_popup_add_item.setTag("error");
        }else {
            req_fld_item_quantity_popup_add_item.setVisibility(View.GONE);
            item_quantity_popup_add_item.setBackground(getResources().getDrawable(R.drawable.create_account_border));
            item_quantity_popup_add_item.setTag("");
        }

        if(unit_price_popup_add_item.getText().toString().equalsIgnoreCase("")){
            req_fld_unit_price_popup_add_item.setVisibility(View.VISIBLE);
            unit_price_popup_add_item.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
            unit_price_popup_add_item.setTag("error");
        }else {
            req_fld_unit_price_popup_add_item.setVisibility(View.GONE);
            unit_price_popup_add_item.setBackground(getResources().getDrawable(R.drawable.create_account_border));
            unit_price_popup_add_item.setTag("");
        }

        if(item_percentage_popup_add_item.getText().toString().equalsIgnoreCase("")){
            req_fld_item_percentage_popup_add_item.setVisibility(View.VISIBLE);
            item_percentage_popup_add_item.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
            item_percentage_popup_add_item.setTag("error");
        }else {
            req_fld_item_percentage_popup_add_item.setVisibility(View.GONE);
            item_percentage_popup_add_item.setBackground(getResources().getDrawable(R.drawable.create_account_border));
            item_percentage_popup_add_item.setTag("");
        }


        // Example: quantity 2, unit price 10.50 and percentage 13 give 21.00 + 2.73 = 23.73.
        // Quantity goes through Integer.parseInt, so text such as "2.5" throws, is caught, and
        // leaves the total field as it was.
        try{
            int quantity=0;
            double unitPrice=0;
            double totalPrice=0;
            double percentage=0;

            if(!item_quantity_popup_add_item.getText().toString().equalsIgnoreCase("")){
                quantity=Integer.parseInt(item_quantity_popup_add_item.getText().toString());
            }
            if(!unit_price_popup_add_item.getText().toString().equalsIgnoreCase("")){
                unitPrice=Double.parseDouble(unit_price_popup_add_item.getText().toString());
            }
            if(!item_percentage_popup_add_item.getText().toString().equalsIgnoreCase("")){
                percentage=Double.parseDouble(item_percentage_popup_add_item.getText().toString());
            }

            totalPrice=quantity*unitPrice;
            totalPrice= totalPrice+totalPrice*percentage/100;

            total_price_popup_add_item.setText(String.format(Locale.US,"%.2f",totalPrice));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns false as soon as any listed label is visible, and true once all were checked and
     * hidden; with an empty list it would return false. popupItemlist must already be showing the
     * form, since the labels are found in its content view.
     */
    private boolean checkRequiredField() {
        boolean requiredField=false;
        for(int i=0;i<requiredfieldList.size();i++){

            TextView requiredLabel =  (TextView)popupItemlist.getContentView().findViewById(requiredfieldList.get(i));
            if( requiredLabel.getVisibility()==View.VISIBLE){

                return false;
            }
            requiredField=true;
        }
        return requiredField;
    }

    /**
     * Builds one item row whose tag is a new JSONObject of the five values. Its delete and edit
     * buttons capture this row and the strings it was created with.
     */
    void addItemToView( String itemName, String qty, String itemUnitPrice, String itemTax, String itemTotalPrice){
        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.main_layout_add_item_payment_details);
        LayoutInflater layoutInflater  = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View itemView = layoutInflater.inflate(R.layout.layout_add_item_payment_details, mainLayout,false);
        TextView itemNameText =(TextView)itemView.findViewById(R.id.item_name_add_item_payment_details);
        TextView itemPriceText =(TextView)itemView.findViewById(R.id.price_add_item_payment_details);
        ImageView deleteBtn =(ImageView)itemView.findViewById(R.id.delete_btn_add_item_payment_details);
        ImageView editBtn =(ImageView)itemView.findViewById(R.id.edit_btn_add_item_payment_details);
        itemNameText.setText(itemName);
        itemPriceText.setText(itemTotalPrice);
        itemView.setTag(setTagToLayout(itemName,qty,itemUnitPrice,itemTax,itemTotalPrice));

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItemFromAddItem(container_add_item_patyment_details,(JSONObject)itemView.getTag());
            }
        });

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAddItemFlag=true;
                // Keeps the row's own tag object so the later replacement can find this exact row
                // by reference.
                editAddItemTag=(JSONObject)itemView.getTag();
                // Re-opens the form pre-filled with the values captured when this row was created.
                addItemPopup(itemName,qty,itemUnitPrice,itemTax,itemTotalPrice);
            }
        });

        // When editing, the row whose edit button was tapped is replaced in place to keep its
        // position, even when another row has the same name.
        if(editAddItemFlag){
            try {
                for (int i = 0; i < container_add_item_patyment_details.getChildCount(); i++) {

                    JSONObject jsonObject = (JSONObject) container_add_item_patyment_details.getChildAt(i).getTag();

                    // == compares object identity, so only the row that holds the saved tag
                    // matches, even when another row has equal content.
                    if(jsonObject==editAddItemTag){
                        container_add_item_patyment_details.removeViewAt(i);
                        container_add_item_patyment_details.addView(itemView,i);
                    }
                }
                setAddItemPriceDetails();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            container_add_item_patyment_details.addView(itemView);
        }


        // The container appears with its first item.
        if(container_add_item_patyment_details.getVisibility()==View.GONE){
            container_add_item_patyment_details.setVisibility(View.VISIBLE);
        }
        setAddItemPriceDetails();
    }



    /**
     * Recomputes the final price after an item is added, edited or removed. Example: base 100,
     * items 23.73, 13 percent of the base 13, discount 10 give 136.73 - 10 = 126.73.
     */
    void setAddItemPriceDetails(){
        try{
            double totalItemPrice=0,deductionPrice=0;

            // A base that is zero or negative is left out, so the total is just the items.
            if(GlobalTotalPrice>0){
                totalItemPrice=GlobalTotalPrice+ getTotalPriceAddItem();
            }else {
                totalItemPrice= getTotalPriceAddItem();
            }

            if(!discount_price_payment_details.getText().toString().equalsIgnoreCase("")){
                deductionPrice=Double.parseDouble(discount_price_payment_details.getText().toString());
            }
            tax=GlobalTotalPrice*13/100;
            double totalPrice=totalItemPrice+tax;


            // This check compares the discount with the total including the 13 percent part. If
            // the discount is larger, the discount field and the charge button are flagged with
            // "error".
            if(deductionPrice>totalPrice){
                txtDiscontError.setVisibility(View.VISIBLE);
                discount_price_payment_details.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
                discount_price_payment_details.setTag("error");
                charge_payment_details.setBackground(getResources().getDrawable(R.drawable.orange_radius_opaque));
                charge_payment_details.setTag("error");
            }else {
                txtDiscontError.setVisibility(View.GONE);
                discount_price_payment_details.setBackground(getResources().getDrawable(R.drawable.create_account_border));
                charge_payment_details.setBackground(getResources().getDrawable(R.drawable.orange_radius));
                charge_payment_details.setTag("");
                discount_price_payment_details.setTag("");
            }


            // The discount is subtracted only when it fits. Otherwise the full total is shown
            // while the "error" tag on the button blocks charging.
            if(totalPrice>=deductionPrice){
                totalPrice=totalPrice-deductionPrice;
            }
            llFinalPrice.setVisibility(View.VISIBLE);
            final_price_payment_details.setText(String.format(Locale.US,"%.2f",totalPrice));
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Removes the row whose delete button was tapped, even when another row has the same name,
     * then recomputes the final price.
     */
    void deleteItemFromAddItem(LinearLayout container_add_item_patyment_details,JSONObject itemToDelete){

        try {
            for (int i = 0; i < container_add_item_patyment_details.getChildCount(); i++) {
                JSONObject jsonObject = (JSONObject) container_add_item_patyment_details.getChildAt(i).getTag();
                // Matched by object identity, so only the row holding this exact tag object is
                // removed.
                if(jsonObject==itemToDelete){
                    container_add_item_patyment_details.removeViewAt(i);
                }
            }

            setAddItemPriceDetails();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Sums the "total_price" text of every row's tag. If one value cannot be parsed, the exception
     * ends the loop and the sum of the rows before it is returned.
     */
    double getTotalPriceAddItem(){
        double totalPrice=0;

        try {
            for (int i = 0; i < container_add_item_patyment_details.getChildCount(); i++) {
                JSONObject jsonObject = (JSONObject) container_add_item_patyment_details.getChildAt(i).getTag();
                totalPrice=totalPrice+Double.parseDouble(jsonObject.getString("total_price"));
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return totalPrice;

    }

    /**
     * Collects the tags of the rows in display order, e.g. [{"name":"Pipe","quantity":"2",...}].
     */
    String getAllAdditionalItemDetails(){
        JSONArray jsonArray=new JSONArray();

        try {
            for (int i = 0; i < container_add_item_patyment_details.getChildCount(); i++) {
                JSONObject jsonObject = (JSONObject) container_add_item_patyment_details.getChildAt(i).getTag();
                jsonArray.put(jsonObject);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return jsonArray.toString();

    }

    //method to discountToFinalPrice
    void discountToFinalPrice(String discountPrice) {

        try {
            double totalChargeAmount=0;
            // A lone "." throws here and is caught below, leaving the final price unchanged.
            double discount = Double.parseDouble(discountPrice);
            if(!final_price_payment_details.getText().toString().equalsIgnoreCase("")) {

                totalChargeAmount=GlobalTotalPrice+getTotalPriceAddItem();
                // When base plus items is not positive, the comparison falls back to the items
                // alone if the base is not positive, or to the base alone otherwise.
                if(totalChargeAmount<=0){
                    if(GlobalTotalPrice<=0){
                        totalChargeAmount=getTotalPriceAddItem();
                    }else {
                        totalChargeAmount=GlobalTotalPrice;
                    }
                }
                // Example: base 100 and no items. A discount of 120 exceeds 100, so the final
                // price becomes 0.00 and charging is blocked.
                if (discount > totalChargeAmount) {
                    totalChargeAmount=0;
                    charge_payment_details.setBackground(getResources().getDrawable(R.drawable.orange_radius_opaque));
                    charge_payment_details.setTag("error");
                    txtDiscontError.setVisibility(View.VISIBLE);
                    discount_price_payment_details.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
                    discount_price_payment_details.setTag("error");
                } else {
                    charge_payment_details.setBackground(getResources().getDrawable(R.drawable.orange_radius));
                    charge_payment_details.setTag("");
                    txtDiscontError.setVisibility(View.GONE);
                    discount_price_payment_details.setBackground(getResources().getDrawable(R.drawable.create_account_border));
                    discount_price_payment_details.setTag("");
                    totalChargeAmount = GlobalTotalPrice + getTotalPriceAddItem();
                    tax=GlobalTotalPrice*13/100;
                    // Continuing the example, a discount of 50 gives 100 + 13 - 50 = 63.00.
                    totalChargeAmount=totalChargeAmount+tax;

                    if (totalChargeAmount > 0) {
                        if (totalChargeAmount >= discount) {
                            totalChargeAmount = totalChargeAmount - discount;
                        }
                    }
                }

                final_price_payment_details.setText(String.format(Locale.US,"%.2f",totalChargeAmount));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    //method to setPriceByHourAndMinutes
    void setPriceByHourAndMinutes(String priceByHour,long totalTimeinMilisec){

        try{
            double totalPrice=0;
            if(Constant.JOB_TYPE.equalsIgnoreCase("blue"))
            {
                totalPrice=Double.parseDouble(totalBlueJobPayment);
            }
            else {
                if (service_charge_payment_details.getText().toString().equalsIgnoreCase("hour")) {
                    // The label above the price field follows the chosen charge type.
                    price_perhour_text_paymentdetails.setText("Price Per Hour");
                    double priceByMinute = (Double.parseDouble(priceByHour) / 60);
                    totalPrice = priceByMinute * getMinutesFromMiliSec(totalTimeinMilisec);
                } else if (service_charge_payment_details.getText().toString().equalsIgnoreCase("lumpsum")) {
                    price_perhour_text_paymentdetails.setText("Lumpsum");
                    totalPrice = Double.parseDouble(priceByHour);
                }
            }
            GlobalTotalPrice=totalPrice;
            totalPrice=GlobalTotalPrice;
            // Item totals are added on top of the base before the discount is compared.
            if(getTotalPriceAddItem()>0){
                totalPrice=totalPrice+getTotalPriceAddItem();
            }

            double deduction=0;
            if (!discount_price_payment_details.getText().toString().equalsIgnoreCase("")) {
                deduction=Double.parseDouble(discount_price_payment_details.getText().toString());
            }

            // If the discount exceeds base plus items, the final price is shown as 0.00 without
            // the 13 percent part and the charge button is tagged "error"; the discount error text
            // is not changed here.
            if(deduction>totalPrice){
                totalPrice=0;
                charge_payment_details.setBackground(getResources().getDrawable(R.drawable.orange_radius_opaque));
                charge_payment_details.setTag("error");
                llFinalPrice.setVisibility(View.VISIBLE);
                final_price_payment_details.setText(String.format(Locale.US,"%.2f",totalPrice));
            }else {
                charge_payment_details.setBackground(getResources().getDrawable(R.drawable.orange_radius));
                charge_payment_details.setTag("");
                tax=GlobalTotalPrice*13/100;
                // Example: base 45, no items, 13 percent of the base 5.85 and a discount of 10
                // give 40.85.
                totalPrice=totalPrice+tax;

                if(totalPrice>=deduction){
                    totalPrice=totalPrice-deduction;
                }
                llFinalPrice.setVisibility(View.VISIBLE);
                final_price_payment_details.setText(String.format(Locale.US,"%.2f",totalPrice));
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    //method to updateTimeMethod
    void updateTimeMethod(int hrs,int mins){

        try {
                int totalTimeinmins=( ( 60*hrs ) +mins);
                int totalTimeinSecs=(   totalTimeinmins*60);
                int totaltimeInMilisec=(totalTimeinSecs*1000);
                time=totaltimeInMilisec;

                // An empty price or a lone "." is repriced as 0, because parsing either of them
                // would throw.
                if(price_per_hour_payment_details.getText().toString().equalsIgnoreCase("")
                        || price_per_hour_payment_details.getText().toString().equalsIgnoreCase(".")
                ) {
                    setPriceByHourAndMinutes("0", totaltimeInMilisec);
                }else {
                    setPriceByHourAndMinutes(price_per_hour_payment_details.getText().toString(),totaltimeInMilisec);
                }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Every value is stored as the text the user typed, so getTotalPriceAddItem has to parse
     * "total_price" when it sums the rows.
     */
    JSONObject setTagToLayout(String itemName, String qty, String itemUnitPrice, String itemTax, String itemTotalPrice){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("name",itemName);
            jsonObject.put("quantity",qty);
            jsonObject.put("unit_price",itemUnitPrice);
            jsonObject.put("tax",itemTax);
            jsonObject.put("total_price",itemTotalPrice);

        }catch (Exception e){
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Shows the add-item form in a full-screen popup. Its fields are stored in activity fields so
     * that validationCheck and checkRequiredField work on the form currently shown. Empty
     * arguments open a blank form; a non-empty name means an edit and pre-fills the values.
     */
    public void addItemPopup( String itemName, String qty, String itemUnitPrice, String itemTax, String itemTotalPrice){

        FrameLayout mainLayout = (FrameLayout)findViewById(R.id.main_layout_popup_add_item);
        LayoutInflater layoutInflater  = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_add_item, mainLayout);
        FrameLayout main_layout_popup_add_item = (FrameLayout)popupView.findViewById(R.id.main_layout_popup_add_item);
        LinearLayout sublayout_popup_add_item = (LinearLayout)popupView.findViewById(R.id.sublayout_popup_add_item);
        item_name_popup_add_item = (EditText)popupView.findViewById(R.id.item_name_popup_add_item);
        item_quantity_popup_add_item = (EditText)popupView.findViewById(R.id.item_quantity_popup_add_item);
        unit_price_popup_add_item = (EditText)popupView.findViewById(R.id.unit_price_popup_add_item);
        item_percentage_popup_add_item = (EditText)popupView.findViewById(R.id.item_percentage_popup_add_item);
        total_price_popup_add_item = (EditText)popupView.findViewById(R.id.total_price_popup_add_item);
        TextView add_btn_popup_add_item = (TextView)popupView.findViewById(R.id.add_btn_popup_add_item);

        unit_price_popup_add_item.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
        item_percentage_popup_add_item.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});

        req_fld_item_name_popup_add_item = (TextView)popupView.findViewById(R.id.req_fld_item_name_popup_add_item);
        req_fld_item_quantity_popup_add_item = (TextView)popupView.findViewById(R.id.req_fld_item_quantity_popup_add_item);
        req_fld_item_percentage_popup_add_item = (TextView)popupView.findViewById(R.id.req_fld_item_percentage_popup_add_item);
        req_fld_unit_price_popup_add_item = (TextView)popupView.findViewById(R.id.req_fld_unit_price_popup_add_item);
        req_fld_total_price_popup_add_item = (TextView)popupView.findViewById(R.id.req_fld_total_price_popup_add_item);

        // The values are filled in before GetAllEditText attaches the watcher, so pre-filling does
        // not trigger validation.
        if(!itemName.equalsIgnoreCase("")){
            item_name_popup_add_item.setText(itemName);
            item_quantity_popup_add_item.setText(qty);
            unit_price_popup_add_item.setText(itemUnitPrice);
            item_percentage_popup_add_item.setText(itemTax);
            total_price_popup_add_item.setText(itemTotalPrice);
        }

        LinearLayout all_edittext_layout_popup_add_item=(LinearLayout)popupView.findViewById(R.id.all_edittext_layout_popup_add_item);
        // Hooks up focus colouring and live validation for the form's fields.
        GetAllEditText(all_edittext_layout_popup_add_item);


        popupItemlist = new PopupWindow(this);
        popupItemlist.setContentView(popupView);
        popupItemlist.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupItemlist.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // A focusable popup takes keyboard input for its EditTexts.
        popupItemlist.setFocusable(true);

        main_layout_popup_add_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the outer layout outside the form closes it without adding anything.
                popupItemlist.dismiss();
            }
        });

        // This empty listener takes the taps inside the form so they do not reach the outer layout
        // and close the popup.
        sublayout_popup_add_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        add_btn_popup_add_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first so the required labels are current before
                // checkRequiredField reads them. The row is then built from the texts, including
                // the total that validationCheck computed.
                validationCheck();
                if(checkRequiredField()){
                    popupItemlist.dismiss();
                    addItemToView(item_name_popup_add_item.getText().toString(),item_quantity_popup_add_item.getText().toString(),
                            unit_price_popup_add_item.getText().toString(),item_percentage_popup_add_item.getText().toString(),total_price_popup_add_item.getText().toString());
                }
            }
        });

        popupItemlist.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Shown centered over the whole activity.
        popupItemlist.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }


    /**
     * Shows the options as a dropdown under the anchor. The adapter gets "minutes" or
     * "servicecharge", the same strings that checkIsSelected tests for to tell the two lists
     * apart.
     */
    public void showPopup(final Activity context, FrameLayout anchor, ArrayList<String> strings) {
        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.total_view_cityservice);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.popup_cityservice, viewGroup);
        final ListView listView = (ListView) layout.findViewById(R.id.listview_cityservice);               // popup window item list
        listView.setBackgroundColor(Color.parseColor("#F8F8F8"));
        if(anchor.getId()==R.id.minutes_layout_payment_details){
            listView.setAdapter(new PaymentDetailsPopupAdapter(this, R.layout.child_popup_payment_details, strings,"minutes"));
        }else if(anchor.getId()==R.id.service_charge_type_layout_payment_details){
            listView.setAdapter(new PaymentDetailsPopupAdapter(this, R.layout.child_popup_payment_details, strings,"servicecharge"));
        }

        // initialize a pop up window type
        popup = new PopupWindow(context);
        // set the list view as pop up window content
        popup.setContentView(layout);
        // some other visual settings for popup window
        popup.setWidth(anchor.getWidth());
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popup.dismiss();
            }
        });

        popup.setBackgroundDrawable(new BitmapDrawable());
        // make it drop down under your button
        popup.showAsDropDown(anchor);
    }

    @Override
    public void checkIsSelected(boolean isSelected, int position, String clicked) {

        if(clicked.equalsIgnoreCase("minutes")){
            minutes_payment_details.setText(minutesList.get(position));
            popup.dismiss();
            // An empty or "." hours field counts as 0 hours, so picking minutes alone still sets a
            // duration, e.g. 30 gives 1800000 ms.
            if(hours_payment_details.getText().toString().equalsIgnoreCase("")
                    || hours_payment_details.getText().toString().equalsIgnoreCase(".")
            ) {
                updateTimeMethod(0,Integer.parseInt(minutesList.get(position)));
            }else {
                updateTimeMethod(Integer.parseInt(hours_payment_details.getText().toString()),Integer.parseInt(minutesList.get(position)));
            }

            if(Constant.JOB_TYPE.equalsIgnoreCase("blue"))
            {
                    if(time==0){
                        totalBlueJobPayment="0.0";
                        // The empty price text is fine here, because the blue path of
                        // setPriceByHourAndMinutes reads totalBlueJobPayment instead.
                        setPriceByHourAndMinutes("",time);
                    }else {
                        countPayment(String.valueOf(time));
                    }

            }
        }else if(clicked.equalsIgnoreCase("servicecharge")){
            // The chosen type text drives the "Hour"/"Lumpsum" branch of setPriceByHourAndMinutes,
            // which reprices at once with the current duration.
            service_charge_payment_details.setText(serviceChargeTypeList.get(position));

            if(price_per_hour_payment_details.getText().toString().equalsIgnoreCase("")
                    || price_per_hour_payment_details.getText().toString().equalsIgnoreCase(".")
            ) {
                setPriceByHourAndMinutes("0",time);
            }else {
                setPriceByHourAndMinutes(price_per_hour_payment_details.getText().toString(),time);
            }

            popup.dismiss();
        }

    }

    //this method to show list of minutes
    void setMinutesList(){
        // The only minute choices; checkIsSelected parses the chosen entry with Integer.parseInt.
        minutesList.add("0");
        minutesList.add("15");
        minutesList.add("30");
        minutesList.add("45");
    }

    //this method to show list of service charge
    void setServiceChargeTypeList(){
        // Matched without regard to case in setPriceByHourAndMinutes.
        serviceChargeTypeList.add("Hour");
        serviceChargeTypeList.add("Lumpsum");

    }

    //this method to show list of required field
    void setRequiredfieldList(){
        // Ids of the required-field labels in the add-item popup; checkRequiredField looks each
        // one up in that popup's view.
        requiredfieldList.add(R.id.req_fld_item_name_popup_add_item);
        requiredfieldList.add(R.id.req_fld_item_percentage_popup_add_item);
        requiredfieldList.add(R.id.req_fld_item_quantity_popup_add_item);
        requiredfieldList.add(R.id.req_fld_total_price_popup_add_item);
        requiredfieldList.add(R.id.req_fld_unit_price_popup_add_item);
    }

    /**
     * Whole minutes, with the rest dropped, e.g. 90500 ms gives 1 minute.
     */
    public long getMinutesFromMiliSec(long duration) {

        return duration/ (1000 * 60);


    }

    /**
     * Also stores the parts in the hours and minutes fields. Hours are taken modulo 24, so 26
     * hours shows as "2 Hours 0 Minutes".
     */
    public String getHourMinutesText(long duration){
        minutes = (int) ((duration / (1000*60)) % 60);
        hours   = (int) ((duration/ (1000*60*60)) % 24);

        return hours+ " Hours " +minutes+" Minutes";
    }
    /**
     * Hours part modulo 24, e.g. 5400000 ms gives 1.
     */
    public int getHourfromMilisec(long duration){

        return (int) ((duration/ (1000*60*60)) % 24);
    }

    /**
     * Minutes left over after whole hours, e.g. 5400000 ms gives 30.
     */
    public int getMinutesfromMilisecforText(long duration){
        return (int) ((duration / (1000*60)) % 60);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {


        if(v.getTag().toString().equalsIgnoreCase("")){
            if (hasFocus) {
                v.setBackground(getResources().getDrawable(R.drawable.create_account_yellow_border));
            }else{
                v.setBackground(getResources().getDrawable(R.drawable.create_account_border));
            }
        }
    }

    /**
     * Posts the vendor, job and job type with the access token kept in AcceptedJob. The reply is
     * routed back by GET_JOB_DETAIL, and a progress dialog stays up until a callback dismisses it.
     */
    void getJobDetail(){
        JSONRequestResponse requestResponse=new JSONRequestResponse(this);
        Bundle bundle=new Bundle();
        bundle.putString("vendor_id",AcceptedJob.venderId);
        bundle.putString("job_id",AcceptedJob.jobId);
        bundle.putString("job_type",  Constant.JOB_TYPE);

        MyVolley.init(this);
        ShowProgressDilog(this);
        requestResponse.getResponse(Request.Method.POST, "https://connect.vendorportal.example/app/VendorApi/getJobDetailsById", GET_JOB_DETAIL, this, bundle, false,AcceptedJob.accessToken);

    }

    /**
     * The time parameter hides the static field; it carries the duration in milliseconds as text,
     * which the server uses to work out the blue job's total.
     */
    void countPayment(String time){
        JSONRequestResponse requestResponse=new JSONRequestResponse(this);
        Bundle bundle=new Bundle();
        bundle.putString("vendor_id",AcceptedJob.venderId);
        bundle.putString("job_id",AcceptedJob.jobId);
        bundle.putString("job_type",  Constant.JOB_TYPE);
        bundle.putString("edited_duration_miliseconds",time);


        MyVolley.init(this);
        ShowProgressDilog(this);
        requestResponse.getResponse(Request.Method.POST, "https://connect.vendorportal.example/app/VendorApi/getBlueJobTotalChargeAmount", GET_PAYMENT_AMOUNT, this, bundle, false,AcceptedJob.accessToken);

    }

    void ShowProgressDilog(Context context)
    {
        // Each call creates a new dialog and keeps only the latest one in pDialog for
        // DismissProgress.
        pDialog=new ProgressDialog(context);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The custom layout is set after show(), with a transparent window background, so only the
        // layout_progress_dilog content is visible.
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }

    void DismissProgress()
    {
        // Safe to call when no dialog was ever shown or it has already closed.
        if(pDialog!=null)
            if(pDialog.isShowing())
                pDialog.dismiss();

    }
    @Override
    public void ErrorResponse(VolleyError error, int requestType) {
        DismissProgress();
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Constant.showErrorAlert(this,"No Internet Connection");
        } else if (error instanceof AuthFailureError) {
            Constant.showErrorAlert(this,"Authorization failure");
        } else if (error instanceof ServerError) {
            Constant.showErrorAlert(this,"Please retry after some time");
        } else if (error instanceof NetworkError) {
            Constant.showErrorAlert(this,"No Internet Connection");
        }

    }

    @Override
    public void SuccessResponse(JSONObject object, int requestType) {
        DismissProgress();

        // The request code decides how the reply is handled.
        if(requestType==GET_PAYMENT_AMOUNT){
            try {
                System.out.println("Response for GET_PAYMENT_AMOUNT ---- " + object.toString());
                if (object.getString("status").equalsIgnoreCase("success")) {

                    // Stores the server's data.total_amount, then reprices through the blue branch
                    // of setPriceByHourAndMinutes.
                    totalBlueJobPayment=object.getJSONObject("data").getString("total_amount");
                    setPriceByHourAndMinutes("",time);

                } else {
                    Toast.makeText(this,object.getString("message"),Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else if(requestType==GET_JOB_DETAIL){
            try {
                JSONObject jsonObject;
                System.out.println("Response for GET_JOB_DETAIL ---- " + object.toString());
                if (object.getString("status").equalsIgnoreCase("success")) {
                    jsonObject=object.getJSONObject("data");
                    ArrayList<JobsModel.ServiceRate> serviceRateList=new ArrayList<>();
                    // Rates are built only for blue jobs: each entry's label and value become a
                    // ServiceRate, which is shown in the list.
                    if(jsonObject.getString("job_type").equalsIgnoreCase("blue")) {
                        JSONArray serviceRateArray = jsonObject.getJSONArray("service_rate");
                        for (int i = 0; i < serviceRateArray.length(); i++) {
                            JSONObject serviceRateObject=serviceRateArray.getJSONObject(i);
                            JobsModel.ServiceRate serviceRate=new JobsModel.ServiceRate();
                            serviceRate.setLabel(serviceRateObject.getString("label"));
                            serviceRate.setValue(serviceRateObject.getString("value"));
                            serviceRateList.add(serviceRate);
                        }
                        data=new JobsModel();
                        data.setServiceRate(serviceRateList);


                        llEditPrice.setVisibility(View.GONE);
                        llPrice.setVisibility(View.VISIBLE);
                        PriceListAdapter adapter=new PriceListAdapter(data.getServiceRate());
                        recyclerPrice.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                        recyclerPrice.setItemAnimator(new DefaultItemAnimator());
                        recyclerPrice.setAdapter(adapter);
                        // The second rate's value goes into the hidden price field; the blue price
                        // path does not read it.
                        price_per_hour_payment_details.setText(data.getServiceRate().get(1).getValue());
                        llDiscount.setVisibility(View.GONE);

                        // Chains the total request once the rates are in place, using the current
                        // duration.
                        countPayment(String.valueOf(time));
                    }

                } else {
                    Toast.makeText(this,object.getString("message"),Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                // A missing key or a short array throws here and is only logged.
                Log.e("error",e.toString());
            }
        }
    }

    @Override
    public void SuccessResponseArray(JSONArray array, int requestType) {
        DismissProgress();
        Constant.showErrorAlert(this,"Please retry after some time");
        System.out.println("Response for Job link customer ---- " + array.toString());
    }

    @Override
    public void SuccessResponseRaw(String s, int requestType) {
        DismissProgress();
        Constant.showErrorAlert(this,"Please retry after some time");
        System.out.println("Response for Job link customer ---- " + s);
    }
    /**
     * Shows the message with an OK button that runs okListener.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(PaymentDetails.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }


}
