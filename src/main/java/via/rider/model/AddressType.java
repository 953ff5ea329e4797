package via.rider.model;

/**
 * The stop an address belongs to.
 */
public enum AddressType {
    /**
     * One value for each end of the trip.
     */
    PICKUP, DROPOFF
}
