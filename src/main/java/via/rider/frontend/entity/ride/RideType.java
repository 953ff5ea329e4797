package via.rider.frontend.entity.ride;

/**
 * Kind of ride, as far as calling the driver is concerned.
 */
public enum RideType {
    /**
     * Written to JSON by constant name, e.g. "SHARED_TAXI".
     */
    SHARED, SHARED_TAXI, PRIVATE
}
