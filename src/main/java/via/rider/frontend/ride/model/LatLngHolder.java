/*
 * Wraps one coordinate pair under the latlng key, using the same key for reading and writing, so
 * it round-trips as a nested object.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.geo.LatLng2;

public class LatLngHolder {

    private LatLng2 mLatLng;

    public LatLngHolder(@JsonProperty("latlng") LatLng2 latLng) {
        this.mLatLng = latLng;
    }

    @JsonProperty("latlng")
    public LatLng2 getLatLng() {
        return this.mLatLng;
    }


}
