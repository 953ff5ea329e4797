package via.rider.model;

/**
 * The kind of map pin an address is requested for.
 */
public enum PinType {
    /**
     * Has the same two values as AddressType, but is a separate type for pins.
     */
    PICKUP, DROPOFF
}
