/*
 * Formats digits typed into an EditText as (123) 456-7890 by rewriting the text and cursor, capped
 * at 14 characters.
 */
package via.rider.util;

import android.widget.EditText;

public class PhoneNumberFormatWatcher extends InputFieldWatcher {

    public PhoneNumberFormatWatcher(EditText editText) {
        super(editText);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // Deleting a separator also removes the digit before it
        if (start == 5 && count == 1 && after == 0) {
            setTextValue(charSequence.subSequence(0, 3).toString());
            setCursorPosition(3);
        }
        if (start == 9 && count == 1 && after == 0) {
            setTextValue(charSequence.subSequence(0, 8).toString());
            setCursorPosition(8);
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Insert the "(", ") " and "-" separators as the digits are typed
        if (start == 0 && count == 1 && before == 0) {
            setTextValue("(" + charSequence);
            setCursorPosition(2);
        }
        if (start == 3 && count == 1 && before == 0) {
            setTextValue(charSequence + ") ");
            setCursorPosition(6);
        }
        if (start == 8 && count == 1 && before == 0) {
            setTextValue(charSequence + "-");
            setCursorPosition(10);
        }
        setMaxLength(14);
    }
}
