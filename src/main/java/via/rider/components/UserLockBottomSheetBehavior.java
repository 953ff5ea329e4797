/*
 * Keeps two independent lock flags and treats the sheet as locked while either is set, so clearing
 * one leaves the other in force. While locked, touch interception, touch handling and the start of
 * nested scrolls all return false without calling the superclass, so no drag can begin; state
 * changes made in code are not blocked by this class.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Bottom sheet behaviour that can be locked in its current state: while locked (by the app with
 * {@link #setLocked} or on the rider's request with {@link #setLockedByUser}) the sheet ignores
 * drags and nested scrolls.
 */
public class UserLockBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    private boolean locked;
    private boolean lockedByUser;

    public UserLockBottomSheetBehavior() {
        super();
    }

    public UserLockBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLockedByUser(boolean lockedByUser) {
        this.lockedByUser = lockedByUser;
    }

    public boolean isLockedByUser() {
        return lockedByUser;
    }

    private boolean isAnyLock() {
        return locked || lockedByUser;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        // The && short-circuits, so while locked the superclass does not see the event at all.
        return !isAnyLock() && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        // Same rule for events already routed to the behaviour, so a drag cannot begin while any
        // lock is set.
        return !isAnyLock() && super.onTouchEvent(parent, child, event);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View directTargetChild,
                                       @NonNull View target, int axes, int type) {
        // Refusing to start a nested scroll keeps a scrolling list inside the sheet from dragging
        // the sheet while it is locked.
        return !isAnyLock() && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }
}
