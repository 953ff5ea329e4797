/*
 * Two ride booking modes, immediate or pending, with no extra data.
 */
package via.rider.frontend.ride.model;

public enum BookingMode {
    IMMEDIATE,
    PENDING
}
