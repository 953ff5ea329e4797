/*
 * Wraps a single RideSupplier value so it can be posted as an event.
 */
package via.rider.eventbus.event;

import via.rider.frontend.ride.model.RideSupplier;

public class RiderHolder {

    private RideSupplier rider;

    public RiderHolder(RideSupplier rider) {
        this.rider = rider;
    }

    public RideSupplier getRider() {
        return rider;
    }
}
