package via.rider.activities.ho.data;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import via.rider.model.RouteEndpoints;

/**
 * The rider's walking routes of the current booking: to the pickup and from the drop-off, each
 * observable, and whether the rider is already on board (the drop-off walk is then drawn from
 * the vehicle's route end).
 */
public class WalkingRoutesHolder {

    /**
     * LiveData.setValue must run on the main thread, so both setters must be called from it.
     */
    private final MutableLiveData<RouteEndpoints> pickupRoute = new MutableLiveData<>();
    private final MutableLiveData<RouteEndpoints> dropoffRoute = new MutableLiveData<>();
    /**
     * A plain field, not observable; readers see a change only when they next ask for it.
     */
    private boolean boarded;

    public LiveData<RouteEndpoints> getPickupRoute() {
        return pickupRoute;
    }

    public LiveData<RouteEndpoints> getDropoffRoute() {
        return dropoffRoute;
    }

    /**
     * A null route removes the drawn walk.
     */
    public void setPickupRoute(@Nullable RouteEndpoints route) {
        pickupRoute.setValue(route);
    }

    /**
     * Null likewise removes the drawn drop-off walk.
     */
    public void setDropoffRoute(@Nullable RouteEndpoints route) {
        dropoffRoute.setValue(route);
    }

    public boolean isBoarded() {
        return boarded;
    }

    public void setBoarded(boolean boarded) {
        this.boarded = boarded;
    }
}
