/*
 * Names the two kinds of map pin.
 */
package via.rider.model;

public enum MapPinType {
    LOCATION, CAR
}
