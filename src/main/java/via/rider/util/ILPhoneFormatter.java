package via.rider.util;

import android.widget.EditText;

/**
 * Formats an Israeli mobile number as it is typed: "05x-xxxxxxx".
 */
public class ILPhoneFormatter extends InputFieldWatcher {

    public ILPhoneFormatter(EditText editText) {
        super(editText);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // Deleting the separator also removes the digit before it
        if (start == 3 && count == 1 && after == 0) {
            // Everything from index 2 onward is dropped. For example, deleting the "-" of "054-12"
            // leaves "05".
            setTextValue(charSequence.subSequence(0, 2).toString());
            setCursorPosition(2);
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Insert the "-" separator after the three-digit prefix
        if (start == 2 && count == 1 && before == 0) {
            // For example, typing the third digit of "054" gives "054-" with the cursor after the
            // separator.
            setTextValue(charSequence + "-");
            setCursorPosition(4);
        }
        // 11 is the full length of "05x-xxxxxxx".
        setMaxLength(11);
    }
}
