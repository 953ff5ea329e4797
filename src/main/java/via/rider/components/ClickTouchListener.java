/*
 * Turns a down-up touch into a click when the time between the two events is within the limit. The
 * down event stores its event time; the up event compares against it and calls the wrapped
 * listener. Both events are consumed, so the view's own click handling does not run for them.
 */
package via.rider.components;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that treats a touch released within the given time as a click on the view.
 */
public class ClickTouchListener implements View.OnTouchListener {

    private final View.OnClickListener clickListener;
    private final long maxClickDurationMs;
    private long downTime;

    public ClickTouchListener(View.OnClickListener clickListener, long maxClickDurationMs) {
        this.clickListener = clickListener;
        this.maxClickDurationMs = maxClickDurationMs;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTime = event.getEventTime();
                return true;
            case MotionEvent.ACTION_UP:
                // Example: with a 200 ms limit, a release 150 ms after the press clicks and one at
                // 250 ms does nothing; with a null listener the touch is only consumed.
                if (event.getEventTime() - downTime <= maxClickDurationMs && clickListener != null) {
                    clickListener.onClick(v);
                }
                return true;
            default:
                // Other actions, such as moves, return false and stay unconsumed.
                return false;
        }
    }
}
