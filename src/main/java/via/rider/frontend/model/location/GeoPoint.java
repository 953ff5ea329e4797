/*
 * Holds a coordinate pair that Jackson maps from the "latitude" and "longitude" keys and back.
 */
package via.rider.frontend.model.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A latitude/longitude point.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GeoPoint {
    /**
     * These are boxed Doubles, unlike the primitives in LatLngPoint, so a missing coordinate stays
     * null rather than 0.0. Unboxing one without a null check throws NullPointerException.
     */
    private Double latitude;
    private Double longitude;

    @JsonCreator
    public GeoPoint(@JsonProperty("latitude") Double latitude,
                    @JsonProperty("longitude") Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @JsonProperty("latitude")
    public Double getLatitude() {
        return latitude;
    }

    @JsonProperty("longitude")
    public Double getLongitude() {
        return longitude;
    }
}
