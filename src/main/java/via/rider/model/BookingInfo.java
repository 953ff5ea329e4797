package via.rider.model;

/**
 * Held by the map screen for the booking in progress.
 */
public class BookingInfo {
}
