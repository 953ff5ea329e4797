/*
 * Timeslot time type with a single constant, MEDIAN.
 */
package via.rider.frontend.entity.ride.timeslot;

public enum TimeslotTimeType {
    MEDIAN
}
