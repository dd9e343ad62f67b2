/*
 * Formats a postal-code field by putting a space before the fourth character as the user types,
 * and by dropping that space when the user deletes back to that length.
 */
package app.tellero.Utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class PostalFormatTextWatcher implements TextWatcher {
    private EditText etPostal;
    boolean isDelete = false;

    public PostalFormatTextWatcher(EditText etPostal) {
        this.etPostal = etPostal;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // before == 0 means no existing characters were replaced, which is treated as typing;
        // anything else is treated as a deletion.
        if (before == 0) {//已输入字符递增
            isDelete = false;
        } else {//已输入字符递减
            isDelete = true;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();

        int len = text.length();

        StringBuilder sb = new StringBuilder();
        sb.append(text);

        if (len > 0) {
            // Typing "ABC1" gives length 4, so a space goes in at index 3 and the field becomes
            // "ABC 1". Deleting from "ABC 1" leaves "ABC " (length 4), whose trailing space is
            // removed, giving "ABC".
            if (len == 4) {
                if (isDelete) {
                    sb.deleteCharAt(len - 1);
                } else {
                    sb.insert(len - 1, " ");
                }
                // setText runs this watcher again, but the new length is 5 or 3, not 4, so it does
                // not repeat. The cursor is then moved to the end.
                etPostal.setText(sb);
                etPostal.setSelection(etPostal.getText().length());
            }
        }
    }
}
