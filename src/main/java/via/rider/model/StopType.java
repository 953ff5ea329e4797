/*
 * Names the kinds of trip stops.
 */
package via.rider.model;

public enum StopType {
    PICKUP,
    DROPOFF,
    FAVORITE,
    PRESCHEDULED_DROPOFF
}
