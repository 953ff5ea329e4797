package via.rider.model;

/**
 * Which address the map screen is currently setting.
 */
public enum AddressMode {
    PICKUP, DROPOFF
}
