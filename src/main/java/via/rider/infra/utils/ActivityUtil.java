package via.rider.infra.utils;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Main-thread scheduling and small view helpers.
 */
public class ActivityUtil {

    /**
     * One handler on the main looper, shared by every post and created at class load, so posting
     * works from any thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs the action now when called on the main thread, otherwise posts it there.
     */
    public static void runOnMainThread(Runnable action) {
        // Comparing loopers tells whether the caller is on the main thread; running inline there
        // keeps the action synchronous with the caller.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            sMainHandler.post(action);
        }
    }

    /**
     * Always posts, even from the main thread, so the action runs after the current work; the
     * delay is in milliseconds.
     */
    public static void scheduleOnMainThread(Runnable action, long delayMillis) {
        sMainHandler.postDelayed(action, delayMillis);
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A zero identifier means the platform has no such dimension, and 0 is returned.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * An action (to post after layout) that sets on view's parent a touch delegate enlarging the
     * view's tap area by the given pixels; with enabled false it removes the parent's delegate.
     * Null when the view has no parent view.
     */
    public static Runnable getTouchDelegateAction(final View view, final boolean enabled,
                                                  final int left, final int top, final int right, final int bottom) {
        if (!(view.getParent() instanceof View)) {
            return null;
        }
        final View parent = (View) view.getParent();
        return () -> {
            if (!enabled) {
                parent.setTouchDelegate(null);
                return;
            }
            // The hit rect is read when the action runs, so it reflects layout at that time. It is
            // in the parent's coordinates, as TouchDelegate expects: a 40x40 view at (100,100)
            // enlarged by 10 on each side covers (90,90)-(150,150).
            Rect rect = new Rect();
            view.getHitRect(rect);
            rect.left -= left;
            rect.top -= top;
            rect.right += right;
            rect.bottom += bottom;
            parent.setTouchDelegate(new TouchDelegate(rect, view));
        };
    }
}
