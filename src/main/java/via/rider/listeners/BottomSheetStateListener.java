package via.rider.listeners;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Follows a bottom sheet: its state changes and, optionally, its slide offset and the state a
 * close action moves it to.
 */
public interface BottomSheetStateListener {

    /**
     * newState is one of the BottomSheetBehavior state constants.
     */
    void onStateChanged(@NonNull View bottomSheet, int newState);

    /**
     * The defaults live in BottomSheetDefaults so that an override can still call them and add to
     * them.
     */
    default void onSlide(@NonNull View bottomSheet, float slideOffset) {
        BottomSheetDefaults.onSlide(this, bottomSheet, slideOffset);
    }

    /**
     * The state the sheet is put in when its content asks to close.
     */
    default int getStateToPerformCloseAction() {
        // Collapsed unless an implementer overrides this.
        return BottomSheetDefaults.getStateToPerformCloseAction(this);
    }
}
