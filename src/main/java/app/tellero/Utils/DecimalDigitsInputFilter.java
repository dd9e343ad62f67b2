/*
 * InputFilter that rebuilds the text the edit would leave from three pieces: dest before dstart,
 * the new source slice and dest after dend. It refuses the whole edit by returning "" and accepts
 * it unchanged by returning null.
 */
package app.tellero.Utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects an edit that would leave more than the given number of digits after the first '.' or
 * ','.
 */
public class DecimalDigitsInputFilter implements InputFilter {
    private int digitsAfterDecimal;

    public DecimalDigitsInputFilter(int digitsAfterDecimal) {
        this.digitsAfterDecimal = digitsAfterDecimal;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());

        int separator = -1;
        for (int i = 0; i < result.length(); i++) {
            if (result.charAt(i) == '.' || result.charAt(i) == ',') {
                separator = i;
                break;
            }
        }
        // Counts every character after the first separator. With 2 allowed, "12.34" passes, but
        // typing "5" at the end gives 3 and is refused.
        if (separator >= 0 && result.length() - separator - 1 > digitsAfterDecimal) {
            return "";
        }
        return null;
    }
}
