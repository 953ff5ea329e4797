package via.rider.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * The expense code of the last booking, kept with its trip so that it is offered again only for
 * the same origin and destination.
 */
public class RecentExpenseCode extends ExpenseCode {

    /**
     * Adds no state; the type alone marks the code as the most recent one.
     */
    public RecentExpenseCode(LatLng origin, LatLng destination, String expenseCode, String comment) {
        super(origin, destination, expenseCode, comment);
    }
}
