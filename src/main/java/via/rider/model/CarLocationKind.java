/*
 * Names the two kinds of car location.
 */
package via.rider.model;

public enum CarLocationKind {
    CURRENT_CAR_LOCATION,
    CAR_DROPOFF
}
