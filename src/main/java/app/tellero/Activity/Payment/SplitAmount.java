/*
 * Asks how many parts a payment is split into, accepting 1 to 4, and hands the choice to
 * SplitPaymentDetails through the static fields maxSplitNumber and splitCounter. validationcheck
 * runs on every text change and again on continue. Whether the error label is visible decides if
 * continue proceeds. The field's tag records the error state, so onFocusChange does not paint over
 * the red error background.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.tellero.R;

public class SplitAmount extends AppCompatActivity implements View.OnFocusChangeListener {
    ImageView back_btn_split_amount;
    EditText split_amount_number;
    TextView continue_btn_split_amount,req_fld_split_amount;
    SharedPreferences paymentdetails;
    /**
     * The number of the part being paid. Continue sets it to 1, and SplitPaymentDetails reads it.
     */
    public static int splitCounter;
    /**
     * The chosen number of parts; a part is the last one when splitCounter equals this value.
     */
    public static int maxSplitNumber;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_amount);
        initView();
        back_btn_split_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        split_amount_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validationcheck();
            }
        });
        continue_btn_split_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Run again here because the text watcher never fires for a field that was not
                // edited, so the label must reflect the current text before it is read.
                validationcheck();
                if(req_fld_split_amount.getVisibility()!=View.VISIBLE) {
                    // Reached only when the text is a number from 1 to 4. finish() removes this
                    // screen from the back stack.
                    maxSplitNumber = Integer.parseInt(split_amount_number.getText().toString());
                    splitCounter = 1;
                    startActivity(new Intent(SplitAmount.this, SplitPaymentDetails.class));
                    finish();
                }
            }
        });
    }

    void initView(){
        paymentdetails = getSharedPreferences("paymentdetails",MODE_PRIVATE);
        back_btn_split_amount = findViewById(R.id.back_btn_split_amount);
        split_amount_number = findViewById(R.id.split_amount_number);
        continue_btn_split_amount = findViewById(R.id.continue_btn_split_amount);
        req_fld_split_amount = findViewById(R.id.req_fld_split_amount);
        split_amount_number.setTag("");
        split_amount_number.setOnFocusChangeListener(this);
    }
    
    /**
     * Empty text shows "Required Field". A number outside 1 to 4, such as "5" or "0", shows the
     * range message. Otherwise the error is cleared. Error branches tag the field "error" and the
     * valid branch resets the tag to "".
     */
    void validationcheck(){
        if(split_amount_number.getText().toString().equalsIgnoreCase("")){
            req_fld_split_amount.setVisibility(View.VISIBLE);
            split_amount_number.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
            split_amount_number.setTag("error");
            req_fld_split_amount.setText("Required Field");
        }else if(Integer.parseInt(split_amount_number.getText().toString())>4 || Integer.parseInt(split_amount_number.getText().toString())<1){
            req_fld_split_amount.setVisibility(View.VISIBLE);
            split_amount_number.setBackground(getResources().getDrawable(R.drawable.red_bg_drawable));
            split_amount_number.setTag("error");
            req_fld_split_amount.setText("Maximum split 4 minimum split 1");
        } else {
            req_fld_split_amount.setVisibility(View.GONE);
            split_amount_number.setBackground(getResources().getDrawable(R.drawable.create_account_border));
            split_amount_number.setTag("");
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only a field without an error tag gets the focus border: yellow while focused, plain
        // otherwise. An "error" field keeps its red background until validationcheck clears the
        // tag.
        if(v.getTag().toString().equalsIgnoreCase("")) {
            if (hasFocus) {
                v.setBackground(getResources().getDrawable(R.drawable.create_account_yellow_border));
            } else {
                v.setBackground(getResources().getDrawable(R.drawable.create_account_border));
            }
        }
    }
}
