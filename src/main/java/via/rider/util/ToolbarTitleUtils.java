/*
 * Caps the toolbar title's width at 180 dp, converted to pixels. This happens only for a
 * non-finishing activity whose R.id.toolbar view is a Toolbar with more than one child, and
 * adjustToolbarTitle checks that before calling limitToolbarTitleWidth.
 */
package via.rider.util;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import dc.micro_transit.R;

import via.rider.activities.ViaRiderActivity;
import via.rider.components.CustomTextView;
import via.rider.infra.utils.CalculationUtils;

public class ToolbarTitleUtils {

    private static final float TOOLBAR_TITLE_MAX_WIDTH_DP = 180;

    /**
     * False for a null or finishing activity, a missing toolbar view, a view that is not a
     * Toolbar, or a Toolbar with at most one child.
     */
    private static boolean hasToolbarWithChildren(@Nullable ViaRiderActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        View view = activity.findViewById(R.id.toolbar);
        if (view == null) {
            return false;
        }
        if (!(view instanceof Toolbar)) {
            return false;
        }
        Toolbar toolbar = (Toolbar) view;
        int childCount = toolbar.getChildCount();
        return childCount > 1;
    }

    /**
     * Dereferences activity without a null check, so it relies on hasToolbarWithChildren having
     * passed first.
     */
    private static void limitToolbarTitleWidth(@Nullable ViaRiderActivity activity) {
        CustomTextView toolbarTitle = activity.findViewById(R.id.textView_toolbar_title);
        if (toolbarTitle != null) {
            toolbarTitle.setMaxWidth((int) CalculationUtils.dpToPx(activity.getBaseContext(), TOOLBAR_TITLE_MAX_WIDTH_DP));
        }
    }

    public static void adjustToolbarTitle(@Nullable ViaRiderActivity activity) {
        if (!hasToolbarWithChildren(activity)) {
            return;
        }
        limitToolbarTitleWidth(activity);
    }


}
