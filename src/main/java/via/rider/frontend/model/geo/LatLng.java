/*
 * A latitude/longitude pair with nullable parts, read and written as "lat" and "lng", with a
 * conversion to the Google Maps type.
 */
package via.rider.frontend.model.geo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A plain latitude/longitude pair.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LatLng {
    /**
     * Boxed Doubles, so a missing coordinate is null rather than 0.0.
     */
    private Double lat;
    private Double lng;

    @JsonCreator
    public LatLng(@JsonProperty("lat") Double lat,
                  @JsonProperty("lng") Double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    @JsonProperty("lat")
    public Double getLat() {
        return lat;
    }

    @JsonProperty("lng")
    public Double getLng() {
        return lng;
    }

    /**
     * The same point as a Google Maps LatLng.
     */
    @JsonIgnore
    public com.google.android.gms.maps.model.LatLng getGoogleStyleLatLng() {
        // Unboxes both fields, so a null lat or lng throws NullPointerException here.
        return new com.google.android.gms.maps.model.LatLng(lat, lng);
    }
}
