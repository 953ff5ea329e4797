package via.rider.components.calendar;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Linear layout manager for the rides calendar: every month page is stretched to the full width
 * (or height, when vertical) of the list, so exactly one month shows at a time.
 */
public class CalendarLayoutManager extends LinearLayoutManager {

    public CalendarLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // Called for every child RecyclerView checks, so each month page is resized to the list's
        // current inner size; e.g. width 1080 with 16px padding on each side gives 1048.
        if (getOrientation() == HORIZONTAL) {
            lp.width = getWidth() - getPaddingLeft() - getPaddingRight();
        } else {
            lp.height = getHeight() - getPaddingTop() - getPaddingBottom();
        }
        // Always true, so the params are kept and never replaced by freshly generated ones.
        return true;
    }
}
