/*
 * Base TextWatcher bound to one EditText; subclasses implement onTextChanged and use these helpers
 * to read, replace and limit the field's text. Every helper does nothing when the field is null,
 * and getTextValue then returns an empty string.
 */
package via.rider.util;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class InputFieldWatcher implements TextWatcher {
    private EditText editText;

    public InputFieldWatcher(EditText editText){
        this.editText = editText;
    }

    /**
     * Setting text fires the field's TextWatcher callbacks, so calling this from onTextChanged
     * re-enters any watcher attached to the field, including this one if attached.
     */
    protected void setTextValue(String value){
        if (editText != null){
            editText.setText(value);
        }
    }

    protected void setCursorPosition(int position){
        if (editText != null){
            editText.setSelection(position);
        }
    }

    protected String getTextValue(){
        if (editText != null){
            return editText.getText().toString();
        }
        return "";
    }

    /**
     * Replaces every existing input filter with a single length filter, so filters set earlier are
     * lost.
     */
    protected void setMaxLength(int maxLength){
        if (editText != null){
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(maxLength);
            editText.setFilters(FilterArray);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Do Nothing
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Do Nothing
    }
}
