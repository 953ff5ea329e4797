package via.rider.components.verification;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import via.rider.components.CustomEditText;

/**
 * The edit text of one code digit. Soft keyboards delete through the input connection rather than
 * with key events, so a delete is passed on as a DEL key event too; the digit view's key listener
 * then moves focus back to the previous digit, also when this one is already empty.
 */
public class VerificationCodeEditText extends CustomEditText {

    public VerificationCodeEditText(Context context) {
        super(context);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection target = super.onCreateInputConnection(outAttrs);
        // With no connection from the base view there is nothing to wrap.
        if (target == null) {
            return null;
        }
        return new InputConnectionWrapper(target, true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Only a one-character delete before the cursor becomes key events, as from a
                // backspace. Selections and forward deletes still go to the wrapped connection
                // unchanged.
                if (beforeLength == 1 && afterLength == 0) {
                    // Both DOWN and UP are sent so the key listener sees a whole press. UP is
                    // skipped if DOWN is refused, and true is returned only when both are
                    // accepted.
                    return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                            && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }
}
