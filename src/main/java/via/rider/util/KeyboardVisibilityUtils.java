/*
 * Infers whether the soft keyboard is open from how much of the root view lies outside the
 * window's visible display frame: a gap above 100 dp counts as open. addKeyboardVisibilityListener
 * re-evaluates on each global layout and reports only changes, while isKeyboardVisible takes a
 * single reading. Both measure the first child of the activity's content frame.
 */
package via.rider.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class KeyboardVisibilityUtils {

    public interface KeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible, int screenHeight);
    }

    /**
     * The listener starts from a not-visible state, so a first layout with the keyboard closed
     * reports nothing. The second callback argument is the visible frame height, not the full
     * screen height.
     */
    public static void addKeyboardVisibilityListener(final Activity activity, final KeyboardVisibilityListener listener) {
        if (activity == null) {
            throw new NullPointerException("Parameter:activity must not be null");
        }
        if (listener == null) {
            throw new NullPointerException("Parameter:listener must not be null");
        }

        final View contentView = getContentView(activity);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {

                    private final Rect rect = new Rect();

                    private final int heightThreshold =  Math.round(dpToPx(activity, 100));

                    private boolean wasVisible = false;

                    @Override
                    public void onGlobalLayout() {
                        contentView.getWindowVisibleDisplayFrame(rect);

                        // For example at 480 dpi the threshold is 300 px, so a 2000 px root with a
                        // 1200 px visible frame leaves an 800 px gap and counts as open.
                        final boolean isVisible = contentView.getRootView().getHeight() - rect.height() > heightThreshold;

                        if (isVisible != wasVisible) {
                            wasVisible = isVisible;
                            listener.onVisibilityChanged(isVisible, rect.height());
                        }
                    }
                }
        );
    }

    public static boolean isKeyboardVisible(Activity activity) {
        Rect rect = new Rect();

        View contentView = getContentView(activity);

        final int heightThreshold =  Math.round(dpToPx(activity, 100));

        contentView.getWindowVisibleDisplayFrame(rect);

        return contentView.getRootView().getHeight() - rect.height() > heightThreshold;
    }

    private static View getContentView(Activity activity) {
        return ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline, so 100 dp at 480 dpi gives 300 px.
     */
    public static float dpToPx(final Context context, final float dp) {
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

}
