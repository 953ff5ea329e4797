package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Multi-line comment field of the rate-ride dialog: it scrolls its own text instead of the
 * dialog, and the back key first drops the focus (closing the keyboard) rather than the dialog.
 */
public class FeedbackEditText extends CustomEditText {

    public FeedbackEditText(Context context) {
        super(context);
    }

    public FeedbackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only when the text can scroll, or has more lines than are shown, is the parent kept from
        // taking the gesture.
        if (getLineCount() > getMaxLines() || canScrollVertically(1) || canScrollVertically(-1)) {
            // Released on UP so the parent can intercept the next gesture again.
            getParent().requestDisallowInterceptTouchEvent(event.getActionMasked() != MotionEvent.ACTION_UP);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Acts only on key release and only while focused; the event is still passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && hasFocus()) {
            clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
