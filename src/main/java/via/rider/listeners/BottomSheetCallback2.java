package via.rider.listeners;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * The in-ride header over the map: follows the in-ride bottom sheet and shows the dropoff texts
 * and colours the in-ride presenter sets.
 */
public interface BottomSheetCallback2 extends BottomSheetStateListener {

    void setInRideHeaderText(@NonNull String text);

    void setInRideSubHeaderText(@NonNull String text);

    /**
     * Takes a colour resource id, not a colour int.
     */
    void setInRideViewBackgroundColor(@ColorRes int colorRes);

    /**
     * Takes a View visibility constant.
     */
    void setInRideDoIconVisibility(int visibility);

    void setInRideMenuIconColor(@ColorRes int colorRes);

    void setInRideHeaderTextColor(@ColorRes int colorRes);

    /**
     * font is a string resource id naming the font, not a typeface.
     */
    void setInRideHeaderTextFont(@StringRes int font);

    void setInRideSubHeaderTextColor(@ColorRes int colorRes);

    void setInRideSubHeaderTextFont(@StringRes int font);

    /**
     * The ride screen closed; the header goes back to its default look.
     */
    void onInRideClosed();
}
