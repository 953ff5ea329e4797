/*
 * Coordinate type for the rider API that is read and written as "lat"/"lng" through its
 * LatLngPoint base, and converts both ways with the Google Maps LatLng used by map code.
 */
package via.rider.frontend.geo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;

import via.rider.frontend.model.geo.LatLngPoint;

/**
 * A coordinate as the rider API writes it ("lat", "lng"), convertible to and from the maps
 * library's LatLng.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LatLng2 extends LatLngPoint {

    @JsonCreator
    public LatLng2(@JsonProperty("lat") double lat,
                   @JsonProperty("lng") double lng) {
        super(lat, lng);
    }

    public LatLng2(LatLng latLng) {
        this(latLng.latitude, latLng.longitude);
    }

    /**
     * Null-tolerant factory: a null map point gives null instead of reaching the constructor,
     * which would dereference it.
     */
    public static LatLng2 fromGoogle(LatLng latLng) {
        return latLng != null ? new LatLng2(latLng) : null;
    }

    @JsonIgnore
    public LatLng getGoogleStyleLatLng() {
        return new LatLng(getLat(), getLng());
    }

    @Override
    public String toString() {
        // Prints "lat,lng" with no space, e.g. 40.7 and -74.0 give "40.7,-74.0".
        return getLat() + "," + getLng();
    }
}
