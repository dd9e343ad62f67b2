/*
 * TextWatcher that rewrites the card field after each edit. It strips non-digits, keeps the first
 * 16, puts a space before every fourth digit and writes back only when the result differs.
 * isUpdating stops the nested afterTextChanged call that setText sets off.
 */
package app.tellero.Utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.tellero.CallBack.CardDetailslistner;

/**
 * Keeps a card number as up to 16 digits in groups of four, e.g. "4242 4242 4242 4242", and
 * reports the formatted length to the listener as "cardnumber".
 */
public class CreditCardFormattingTextWatcher implements TextWatcher {
    private EditText etCard;
    private CardDetailslistner listener;
    boolean isUpdating = false;

    public CreditCardFormattingTextWatcher(EditText etCard, CardDetailslistner listener) {
        this.etCard = etCard;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isUpdating) {
            return;
        }
        String digits = s.toString().replaceAll("[^0-9]", "");
        if (digits.length() > 16) {
            digits = digits.substring(0, 16);
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // Spaces go before indexes 4, 8 and 12, so "42424" becomes "4242 4", and 16 digits
            // give 19 characters.
            if (i > 0 && i % 4 == 0) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }

        if (!sb.toString().equals(s.toString())) {
            isUpdating = true;
            etCard.setText(sb);
            // The cursor always moves to the end, even after an edit in the middle.
            etCard.setSelection(etCard.getText().length());
            isUpdating = false;
        }
        // Runs on every edit that is not nested, even when nothing was rewritten. The length
        // includes spaces, so a full number reports 19.
        listener.checkvalidation(etCard.getText().length(), "cardnumber");
    }
}
