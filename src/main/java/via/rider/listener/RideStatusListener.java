package via.rider.listener;

import android.view.View;

import java.util.Date;

/**
 * Told when the selected day of a rides calendar changes.
 */
public interface RideStatusListener {

    /**
     * Called with the view and the date of the newly selected day.
     */
    void onSelectionChanged(View dayView, Date date, boolean notify);
}
