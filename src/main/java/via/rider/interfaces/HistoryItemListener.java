package via.rider.interfaces;

import via.rider.frontend.entity.history.HistoryItem;

/**
 * Told which ride of the history list the rider opened.
 */
public interface HistoryItemListener {

    /**
     * Called with the history entry of the ride the rider opened.
     */
    void onRideSelected(HistoryItem historyItem);
}
