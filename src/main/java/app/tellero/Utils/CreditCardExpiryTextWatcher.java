package app.tellero.Utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.tellero.CallBack.CardDetailslistner;

/**
 * Keeps an expiry date as MM/YY: the slash goes in once a third digit is typed, so deleting back
 * over it works. Reports the formatted length to the listener as "expiry".
 */
public class CreditCardExpiryTextWatcher implements TextWatcher {
    private EditText etExpiry;
    private CardDetailslistner listener;
    boolean isUpdating = false;

    public CreditCardExpiryTextWatcher(EditText etExpiry, CardDetailslistner listener) {
        this.etExpiry = etExpiry;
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
        // The setText below calls this watcher again; the flag makes that nested call do nothing.
        if (isUpdating) {
            return;
        }
        String digits = s.toString().replaceAll("[^0-9]", "");
        if (digits.length() > 4) {
            digits = digits.substring(0, 4);
        }
        // E.g. "1225" becomes "12/25", while "12" stays "12". The slash is only added with a third
        // digit, so deleting back over it works.
        String formatted = digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits;

        // Rewriting only when the text differs keeps the cursor where it is on ordinary
        // keystrokes.
        if (!formatted.equals(s.toString())) {
            isUpdating = true;
            etExpiry.setText(formatted);
            etExpiry.setSelection(formatted.length());
            isUpdating = false;
        }
        // Reported on every change, even when nothing was rewritten. A full MM/YY gives 5.
        listener.checkvalidation(etExpiry.getText().length(), "expiry");
    }
}
