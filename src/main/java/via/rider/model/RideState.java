package via.rider.model;

/**
 * Where the rider's current ride stands, as the map screen tracks it.
 */
public enum RideState {
    /**
     * NONE means no ride; the others are declared in request order.
     */
    NONE, REQUESTED_RIDE, SEARCHING_FOR_DRIVER, ACCEPTED_RIDE
}
