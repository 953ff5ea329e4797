/*
 * Holds a lat/lng pair that Jackson reads from and writes back to the "lat" and "lng" JSON keys,
 * skipping any unknown keys.
 */
package via.rider.frontend.model.geo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A latitude/longitude point as the rider API writes it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LatLngPoint {
    /**
     * These are primitive doubles, so under Jackson's defaults a missing key gives 0.0, and an
     * absent point reads as (0, 0).
     */
    private double lat;
    private double lng;

    @JsonCreator
    public LatLngPoint(@JsonProperty("lat") double lat,
                       @JsonProperty("lng") double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    @JsonProperty("lat")
    public double getLat() {
        return lat;
    }

    @JsonProperty("lng")
    public double getLng() {
        return lng;
    }
}
