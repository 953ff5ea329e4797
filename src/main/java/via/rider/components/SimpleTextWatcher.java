package via.rider.components;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A {@link TextWatcher} whose methods all default to doing nothing; implementers override only
 * the ones they need.
 */
public interface SimpleTextWatcher extends TextWatcher {

    @Override
    default void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Because every method has a default, the interface has no abstract method and cannot be
        // written as a lambda.
        TextWatcherHelper.beforeTextChanged(this, s, start, count, after);
    }

    @Override
    default void onTextChanged(CharSequence s, int start, int before, int count) {
        TextWatcherHelper.onTextChanged(this, s, start, before, count);
    }

    @Override
    default void afterTextChanged(Editable s) {
        TextWatcherHelper.afterTextChanged(this, s);
    }
}
