package via.rider.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * The default behaviour of {@link BottomSheetStateListener}, for implementers that override a
 * method only to add to it.
 */
public final class BottomSheetDefaults {

    /**
     * Private constructor, since this class only holds static defaults.
     */
    private BottomSheetDefaults() {
    }

    /**
     * Sliding is ignored by default.
     */
    public static void onSlide(@NonNull BottomSheetStateListener listener, @NonNull View bottomSheet, float slideOffset) {
    }

    /**
     * A close action collapses the sheet by default.
     */
    public static int getStateToPerformCloseAction(@NonNull BottomSheetStateListener listener) {
        // Collapsed rather than hidden, so the sheet stays on screen after a close action.
        return BottomSheetBehavior.STATE_COLLAPSED;
    }
}
