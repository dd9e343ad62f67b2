/*
 * Lets the user enter a charge amount and shows a live preview of the tax and total as they type.
 * Two TextWatchers run on every edit, in the order they were added. The first parses the text,
 * adds a fixed 13 percent tax and writes the formatted tax and total into fields and labels. The
 * second marks the field as required when it is empty. Focus changes swap the field border, and
 * the back button closes the screen.
 */
package app.tellero.Activity.Payment;

import android.content.Context;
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

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PaymentAmount extends AppCompatActivity {

    ImageView back_btn_payment_amount;
    TextView tax_payment_amount,charge_payment_amount,req_fld_payment_amount;
    EditText amount_payment;
    SharedPreferences paymentdetails;
    /**
     * Hold the last successfully formatted total and tax, each to one decimal place, as shown in
     * the labels.
     */
    String tax_text="",total_amount="";
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_amount);

        initView();
        amount_payment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!s.toString().equalsIgnoreCase("")) {

                    double actual_amt;
                    try {
                        // Text that is not a number, such as a lone decimal point, resets the
                        // labels and returns early, leaving tax_text and total_amount at their
                        // previous values.
                        actual_amt=Double.parseDouble(s.toString());
                    } catch (NumberFormatException e) {
                        tax_payment_amount.setText("");
                        charge_payment_amount.setText("Charge $0");
                        return;
                    }
                    // 13% tax on the entered amount
                    double percentage=13.0;
                    // Example: an entry of 50 gives a tax of 6.5 and a total of 56.5, shown as
                    // Charge $56.5 and + $6.5 Tax.
                    double tax_total=actual_amt*percentage/100;
                    double total=actual_amt+tax_total;
                    // The %.1f format rounds to one decimal place and, with no locale given, uses
                    // the device default locale.
                    total_amount=String.format("%.1f",total);
                    tax_text=String.format("%.1f",tax_total);

                    charge_payment_amount.setText("Charge $"+total_amount);
                    tax_payment_amount.setText("+ $"+tax_text+" Tax");
                }
                else {

                    // Clearing the field resets the preview to a zero charge with no tax line.
                    tax_payment_amount.setText("");
                    charge_payment_amount.setText("Charge $0");
                }
            }
        });
        amount_payment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(hasFocus)
                {
                    v.setBackground(getResources().getDrawable(R.drawable.yellow_edditext_border));
                }
                else {

                    v.setBackground(getResources().getDrawable(R.drawable.vector_edittext_amount_charged));
                }
            }
        });

        amount_payment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after the preview watcher on the same edit and sets the background itself,
                // so it overrides the focus border while the user types.
                validationcheck();
            }
        });

        back_btn_payment_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
    }

    /**
     * An empty field gets the error border and shows the required label; any text, even
     * non-numeric, restores the yellow border and hides the label.
     */
    void validationcheck()
    {
        if(amount_payment.getText().toString().length()==0)
        {
            amount_payment.setBackground(getResources().getDrawable(R.drawable.edit_text_bg_error));
            req_fld_payment_amount.setVisibility(View.VISIBLE);
        }

        else {

            amount_payment.setBackground(getResources().getDrawable(R.drawable.yellow_edditext_border));
            req_fld_payment_amount.setVisibility(View.GONE);
        }
    }

    void initView()
    {
        paymentdetails=getSharedPreferences("paymentdetails",MODE_PRIVATE);
        tax_payment_amount=findViewById(R.id.tax_payment_amount);
        charge_payment_amount=findViewById(R.id.charge_payment_amount);
        amount_payment=findViewById(R.id.amount_payment);
        req_fld_payment_amount=findViewById(R.id.req_fld_payment_amount);
        back_btn_payment_amount=findViewById(R.id.back_btn_payment_amount);
        amount_payment.setTag("");
    }
}
