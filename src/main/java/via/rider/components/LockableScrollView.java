/*
 * Scroll view with a flag that, when cleared, makes it neither handle nor intercept touches, so
 * the user cannot scroll it.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Scroll view whose user scrolling can be switched off.
 */
public class LockableScrollView extends ScrollView {

    private boolean scrollingEnabled = true;

    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When scrolling is off, super is never called and false is returned, so the touch is not
        // consumed and goes back up the tree.
        return scrollingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting while locked leaves drags to the child views.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }
}
