package via.rider.listeners;

import android.view.View;

/**
 * Content of a bottom sheet that keeps a footer view in sight while the sheet is dragged.
 */
public interface BottomSheetCallback {

    /**
     * The content's footer, kept at the bottom of the visible sheet.
     */
    View getStickyFooterView();
}
