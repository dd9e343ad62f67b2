/*
 * Takes the amount for one part of a split payment and passes it to CashPayment or CardDetails,
 * depending on the option tapped, with a flag saying whether more parts follow. The part number
 * and count come from SplitAmount's static splitCounter and maxSplitNumber, and the total comes
 * from the "total_amount" preference. On the last part the amount field is hidden and filled with
 * the total. validationcheck both marks the field and recomputes remainingAmount, which the two
 * option handlers read to decide whether the split ends with this payment.
 */
package app.tellero.Activity.Payment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.tellero.R;

public class SplitPaymentDetails extends AppCompatActivity implements View.OnFocusChangeListener {

    ImageView back_btn_split_payment_details;
    TextView number_of_split_payment,tv_amount_split_payment_details,remaining_payment_amount_split_payment_details,req_fld_et_amount_split_payment_details,amount_text_split_payment_details;
    EditText et_amount_split_payment_details;
    SharedPreferences paymentdetails;
    RelativeLayout layout_debitcard_split_payment_details,layout_cash_split_payment_details;
    /**
     * Total minus the entered amount. When it is 0, the chosen payment screen is told the split is
     * over even if parts remain.
     */
    double remainingAmount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_payment_details);
        initView();
        et_amount_split_payment_details.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing "." first turns the text into "0." and moves the cursor to the end.
                // setText re-enters this watcher with "0.", so validationcheck also runs in that
                // nested call. "0." parses as 0 and shows "Invalid Amount" until a digit follows.
                if (s.toString().startsWith(".") ) {
                    et_amount_split_payment_details.setText("0.");
                    et_amount_split_payment_details.setSelection(et_amount_split_payment_details.getText().length());
                }
                validationcheck();
            }
        });
        // Shows, for example, "Payment 1 of 3" for the first of three parts.
        number_of_split_payment.setText("Payment "+SplitAmount.splitCounter+" of "+SplitAmount.maxSplitNumber);
        layout_cash_split_payment_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validationcheck();
                // validationcheck sets the label from the current text before its visibility is
                // read.
                if(req_fld_et_amount_split_payment_details.getVisibility()!=View.VISIBLE) {
                    // Only the last part clears isSplitON. Cash and card both pass the typed text;
                    // on the last part it holds total_amount.
                    if (SplitAmount.splitCounter == SplitAmount.maxSplitNumber) {
                        CashPayment.isSplitON = false;
                        CashPayment.cash_amount = et_amount_split_payment_details.getText().toString();
                    } else {
                        CashPayment.isSplitON = true;
                        CashPayment.cash_amount = et_amount_split_payment_details.getText().toString();
                    }
                    // A part that uses up the whole total ends the split. With a total of 50 and
                    // 50 entered on part 1 of 3, remainingAmount is 0 and isSplitON is cleared.
                    if (remainingAmount == 0) {
                        CashPayment.isSplitON = false;
                    }
                    startActivity(new Intent(SplitPaymentDetails.this, CashPayment.class));
                    finish();
                }
            }
        });
        layout_debitcard_split_payment_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validationcheck();
                if (req_fld_et_amount_split_payment_details.getVisibility()!=View.VISIBLE) {
                    // Same rules as the cash handler; here the typed text goes into
                    // amount_to_be_paid.
                    if (SplitAmount.splitCounter == SplitAmount.maxSplitNumber) {
                        CardDetails.isSplitON = false;
                        CardDetails.amount_to_be_paid = et_amount_split_payment_details.getText().toString();
                    } else {
                        CardDetails.isSplitON = true;
                        CardDetails.amount_to_be_paid = et_amount_split_payment_details.getText().toString();
                    }
                    if (remainingAmount == 0) {
                        CardDetails.isSplitON = false;
                    }
                    startActivity(new Intent(SplitPaymentDetails.this, CardDetails.class));
                    finish();
                }
            }
        });
        back_btn_split_payment_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    void initView(){
        paymentdetails = getSharedPreferences("paymentdetails",MODE_PRIVATE);
        back_btn_split_payment_details = findViewById(R.id.back_btn_split_payment_details);
        number_of_split_payment = findViewById(R.id.number_of_split_payment);
        tv_amount_split_payment_details = findViewById(R.id.tv_amount_split_payment_details);
        remaining_payment_amount_split_payment_details = findViewById(R.id.remaining_payment_amount_split_payment_details);
        et_amount_split_payment_details = findViewById(R.id.et_amount_split_payment_details);
        layout_debitcard_split_payment_details = findViewById(R.id.layout_debitcard_split_payment_details);
        layout_cash_split_payment_details = findViewById(R.id.layout_cash_split_payment_details);
        req_fld_et_amount_split_payment_details = findViewById(R.id.req_fld_et_amount_split_payment_details);
        amount_text_split_payment_details = findViewById(R.id.amount_text_split_payment_details);
        et_amount_split_payment_details.setTag("");
        et_amount_split_payment_details.setOnFocusChangeListener(this);
        // On the last part the amount is fixed to total_amount. The input and its label are hidden
        // and the remaining-amount text is shown. The hidden field is filled so validationcheck
        // and both handlers see the total.
        if (SplitAmount.splitCounter == SplitAmount.maxSplitNumber){
            amount_text_split_payment_details.setVisibility(View.GONE);
            et_amount_split_payment_details.setVisibility(View.GONE);
            remaining_payment_amount_split_payment_details.setVisibility(View.VISIBLE);
            et_amount_split_payment_details.setText(paymentdetails.getString("total_amount",""));
            tv_amount_split_payment_details.setText(paymentdetails.getString("total_amount",""));
        }
        // paymentdetails must hold a parseable total_amount, since an empty or missing value makes
        // Double.parseDouble throw here. An empty field counts as 0 entered.
        double amount = Double.parseDouble(paymentdetails.getString("total_amount","")),enteredAmount = (!et_amount_split_payment_details.getText().toString().equalsIgnoreCase("")?Double.parseDouble(et_amount_split_payment_details.getText().toString()):0);
        remainingAmount = amount-enteredAmount;
        remaining_payment_amount_split_payment_details.setText(amount+" is remaining");
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Same rule as in SplitAmount: a field tagged "error" keeps its red background whatever
        // its focus.
        if(v.getTag().toString().equalsIgnoreCase("")) {
            if (hasFocus) {
                v.setBackground(getResources().getDrawable(R.drawable.create_account_yellow_border));
            } else {
                v.setBackground(getResources().getDrawable(R.drawable.create_account_border));
            }
        }
    }

    /**
     * Checks in order for empty text, a value of 0 or less, and a value above total_amount. Each
     * shows its own message and tags the field "error"; otherwise the error is cleared. Example:
     * total "50" with "20" entered gives "$20.00" and "30.00 of 50.0 will remain after this
     * payment". The total prints as 50.0 because the double is concatenated without formatting.
     */
    void validationcheck(){
        if(et_amount_split_payment_details.getText().toString().equalsIgnoreCase("")){
            req_fld_et_amount_split_payment_details.setVisibility(View.VISIBLE);
            et_amount_split_payment_details.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
            et_amount_split_payment_details.setTag("error");
            req_fld_et_amount_split_payment_details.setText("Required Field");
        }else if(Double.parseDouble(et_amount_split_payment_details.getText().toString())<=0){
            req_fld_et_amount_split_payment_details.setVisibility(View.VISIBLE);
            et_amount_split_payment_details.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
            et_amount_split_payment_details.setTag("error");
            req_fld_et_amount_split_payment_details.setText("Invalid Amount");
        }else if(Double.parseDouble(et_amount_split_payment_details.getText().toString()) > Double.parseDouble(paymentdetails.getString("total_amount",""))){
            req_fld_et_amount_split_payment_details.setVisibility(View.VISIBLE);
            et_amount_split_payment_details.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
            et_amount_split_payment_details.setTag("error");
            req_fld_et_amount_split_payment_details.setText("Your amount exceeds total amount");
        } else {
            req_fld_et_amount_split_payment_details.setVisibility(View.GONE);
            et_amount_split_payment_details.setBackground(getResources().getDrawable(R.drawable.create_account_border));
            et_amount_split_payment_details.setTag("");
        }
        // If total_amount cannot be parsed, the exception is caught and printed, and
        // remainingAmount and the summary texts keep their previous values.
        try{
            double amount = Double.parseDouble(paymentdetails.getString("total_amount","")), enteredAmount = (!et_amount_split_payment_details.getText().toString().equalsIgnoreCase("")?Double.parseDouble(et_amount_split_payment_details.getText().toString()):0);
            remainingAmount = amount-enteredAmount;
            tv_amount_split_payment_details.setText("$"+String.format("%.2f",enteredAmount));
            remaining_payment_amount_split_payment_details.setText(String.format("%.2f",remainingAmount)+" of "+amount+" will remain after this payment");
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
