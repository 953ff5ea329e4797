/*
 * A serialisable ride end point mapped to and from JSON: its LatLng2 coordinates, an optional
 * place id, the geocoded address text and a home flag, all fixed once Jackson or a caller builds
 * it.
 */
package via.rider.frontend.geo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A ride end point: its coordinates, the address shown for it, and whether it is the rider's home.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlaceLocation implements Serializable {
    private LatLng2 latLng;
    private String placeId;
    private String geocodedAddress;
    /**
     * Primitive, so JSON without "is_home" yields false rather than null.
     */
    private boolean home;

    /**
     * Jackson builds the instance here; latLng, placeId and geocodedAddress stay null when their
     * keys are absent, and unknown keys are ignored.
     */
    @JsonCreator
    public PlaceLocation(@JsonProperty("latlng") LatLng2 latLng,
                         @JsonProperty("place_id") String placeId,
                         @JsonProperty("geocoded_address") String geocodedAddress,
                         @JsonProperty("is_home") boolean home) {
        this.latLng = latLng;
        this.placeId = placeId;
        this.geocodedAddress = geocodedAddress;
        this.home = home;
    }

    @JsonProperty("latlng")
    public LatLng2 getLatLng() {
        return latLng;
    }

    @JsonProperty("place_id")
    public String getPlaceId() {
        return placeId;
    }

    @JsonProperty("geocoded_address")
    public String getGeocodedAddress() {
        return geocodedAddress;
    }

    @JsonProperty("is_home")
    public boolean isHome() {
        return home;
    }
}
