/*
 * An EditText for card entry that accepts only digits, slashes and spaces and reports every edit
 * to an AfterTextChangeListener with a flag saying whether text was removed. It also tells a
 * delegate when the field becomes empty and when delete is pressed in an empty field. The input
 * connection is wrapped so soft-keyboard deletions arrive as DEL key events, which is how the
 * empty-field backspace is detected. The isUpdating flag stops the listener's own rewrite of the
 * text from starting a second round of handling.
 */
package via.rider.components.payment.creditcard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import via.rider.components.CustomEditText;

/**
 * A CustomEditText for use with the {@link CreditCardView}
 * This is essentially a normal EditText but tells its delegate when
 * a text change has happened
 */
public class CreditEntryEditText extends CustomEditText implements TextWatcher, View.OnClickListener {

    // Accepts only digits, slashes and spaces
    private static final InputFilter cardCharsFilter = (source, start, end, dest, dstart, dend) -> {
        // If any character in the inserted chunk is not allowed, returning "" drops the whole
        // chunk; returning null keeps the input as it is. Pasting "1234-5678" therefore inserts
        // nothing.
        char[] validDigits = "0123456789/ ".toCharArray();
        while (start < end) {
            if (!new String(validDigits).contains(String.valueOf(source.charAt(start)))) {
                return "";
            }
            start++;
        }
        return null;
    };
    protected CreditEntryDelegate delegate;
    private AfterTextChangeListener afterTextChangeListener;
    /**
     * The listener clears and refills the Editable, which fires afterTextChanged again; this flag
     * makes that nested call return at once.
     */
    private boolean isUpdating;
    /**
     * Holds the text as it stood after the last handled change and is compared by length to detect
     * deletions.
     */
    private String previousText;
    // Context
    private Context context;

    public CreditEntryEditText(Context context) {
        this(context, null);
    }

    public CreditEntryEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("unused")
    public CreditEntryEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(@NonNull Context context) {
        this.context = context;

        setFilters(new InputFilter[]{cardCharsFilter});
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // setInputType installs a phone key listener, and setRawInputType then changes only the
        // type reported to the keyboard, to numeric.
        setInputType(InputType.TYPE_CLASS_PHONE); //Using CLASS_PHONE for string number values.
        setRawInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(this);
        setOnClickListener(this);
    }

    /**
     * If the text field is empty, notify the delegate
     */
    public void notifyIfEmpty() {
        // Fires only when the field is already empty, meaning a backspace here asks the delegate
        // to move focus back.
        if (getText().toString().length() == 0 && delegate != null) {
            delegate.onFieldBackspaced(this);
        }
    }

    public boolean isSameField(CreditEntryEditText compareField) {
        // Two fields match when they are the same object, or when both content descriptions are
        // non-null and are equal or both empty. Two distinct fields with no descriptions set do
        // not match.
        return super.equals(compareField) || (getContentDescription() != null && compareField != null
                && compareField.getContentDescription() != null
                && ((TextUtils.isEmpty(getContentDescription()) && TextUtils.isEmpty(compareField.getContentDescription()))
                || getContentDescription().equals(compareField.getContentDescription())));
    }

    //region TextWatcher

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //do nothing
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (isUpdating || afterTextChangeListener == null) {
            return;
        }

        isUpdating = true;
        // This is false on the first edit because previousText starts as null. A change from
        // "12/2" to "12/" gives true.
        boolean isDeleting = !TextUtils.isEmpty(previousText) && previousText.length() > editable.length();
        afterTextChangeListener.onEntryChanged(this, editable, isDeleting);

        // After reformatting, a caret sitting right after a space is moved before it. For example,
        // in "4111 " the caret moves from 5 to 4.
        if (getSelectionStart() > 0 && editable.charAt(getSelectionStart() - 1) == ' ') {
            setSelection(getSelectionStart() - 1);
        }
        isUpdating = false;
        // This is saved after the listener ran, so it holds the reformatted text rather than the
        // keystroke.
        previousText = editable.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // If the user deleted all content, notify the delegate
        if (start == 0 && before == 1 && s.length() == 0 && delegate != null) {
            // Triggers only when a single character is removed and leaves the field empty;
            // clearing several characters at once does not.
            delegate.onFieldEmptied(this);
        }
    }

    //endregion

    //region View.OnClickListener

    @Override
    public void onClick(View view) {
        // Touch-mode focusability is switched on just long enough for requestFocus to succeed and
        // is then turned off again.
        setFocusableInTouchMode(true);
        requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        setFocusableInTouchMode(false);
    }

    //endregion

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.actionLabel = null;
        outAttrs.inputType = 0;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_NONE;
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);

        return new DeleteKeyConnection(inputConnection, false);
    }

    //region Accessors

    public void setAfterTextChangeListener(AfterTextChangeListener afterTextChangeListener) {
        this.afterTextChangeListener = afterTextChangeListener;
    }

    public void setDelegate(CreditEntryDelegate delegate) {
        this.delegate = delegate;
    }

    //endregion

    //region InputFilter

    @Override
    public void setFilters(InputFilter[] filters) {
        super.setFilters(filters);
    }

    public void setMaxLength(int maxLength) {
        // This replaces the whole filter array, so a later call drops the earlier length limit
        // while keeping the character filter first.
        setFilters(new InputFilter[]{cardCharsFilter, new InputFilter.LengthFilter(maxLength)});
    }

    public interface AfterTextChangeListener {
        void onEntryChanged(CreditEntryEditText creditEntryEditText, Editable editable, boolean isDeleting);
    }

    //endregion

    /**
     * Custom input connection so we can register the user clicking delete
     */
    @SuppressWarnings("SameParameterValue")
    @SuppressLint("InlinedApi")
    private class DeleteKeyConnection extends InputConnectionWrapper {
        public DeleteKeyConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int leftLength, int rightLength) {
            // report any deletion as a press and release of the delete key
            long time = SystemClock.uptimeMillis();
            // Any deletion request, whatever its lengths, becomes one DEL press and release
            // sharing a down time. It returns true without asking the target to delete, so the
            // text changes only through the key events.
            sendKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_EDITOR_ACTION));
            sendKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), time, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_EDITOR_ACTION));
            return true;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // The check runs on ACTION_DOWN only, so one press notifies once. It also runs before
            // super applies the key, so it fires only when the field was already empty.
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                notifyIfEmpty();
            }
            return super.sendKeyEvent(event);
        }
    }
}
