/*
 * Tracks one pressed TouchableSpan across a gesture. On down it finds the span under the finger,
 * marks it pressed and selects its text. A move off that span clears the press. Up or cancel
 * unpresses the span and, if it was still pressed, hands the event to LinkMovementMethod. The
 * pressed span is kept between events, so an instance follows one gesture at a time.
 */
package via.rider.components;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method that shows a {@link TouchableSpan} pressed while it is touched.
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {

    /**
     * The span pressed by the current gesture, or null once the finger is off it.
     */
    private TouchableSpan pressedSpan;

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            pressedSpan = getPressedSpan(textView, spannable, event);
            if (pressedSpan != null) {
                pressedSpan.setPressed(true);
                Selection.setSelection(spannable, spannable.getSpanStart(pressedSpan), spannable.getSpanEnd(pressedSpan));
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            TouchableSpan touched = getPressedSpan(textView, spannable, event);
            if (pressedSpan != null && touched != pressedSpan) {
                pressedSpan.setPressed(false);
                pressedSpan = null;
                Selection.removeSelection(spannable);
            }
        } else {
            // Super runs only while the finger is still on the span it went down on, so lifting
            // after sliding away does nothing.
            if (pressedSpan != null) {
                pressedSpan.setPressed(false);
                super.onTouchEvent(textView, spannable, event);
            }
            pressedSpan = null;
            Selection.removeSelection(spannable);
        }
        // Returning true consumes every event, including touches outside any span.
        return true;
    }

    private TouchableSpan getPressedSpan(TextView textView, Spannable spannable, MotionEvent event) {
        // Touch points become layout coordinates by removing padding and adding scroll: x 50 with
        // a left padding of 10 and no scroll gives 40.
        int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
        Layout layout = textView.getLayout();
        if (layout == null) {
            return null;
        }
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        // A zero-width range returns the spans that cover that offset; when spans overlap, the
        // first one found wins.
        TouchableSpan[] spans = spannable.getSpans(off, off, TouchableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
