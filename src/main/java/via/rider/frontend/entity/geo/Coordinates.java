/*
 * Adds no state to LatLng: the constructor passes the boxed latitude and longitude to it
 * unchanged.
 */
package via.rider.frontend.entity.geo;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.geo.LatLng;

/**
 * A pickup or drop-off point.
 */
public class Coordinates extends LatLng {
    public Coordinates(Double lat, Double lng) {
        super(lat, lng);
    }
}
