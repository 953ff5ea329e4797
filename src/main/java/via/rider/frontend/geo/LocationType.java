/*
 * Which end of a ride a location is: pickup or drop-off.
 */
package via.rider.frontend.geo;

public enum LocationType {
    PICKUP, DROPOFF
}
