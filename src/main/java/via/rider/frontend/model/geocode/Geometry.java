/*
 * Pairs a LatLngPoint with how exact it is. Jackson fills both from "location" and "location_type"
 * and writes them back under those keys.
 */
package via.rider.frontend.model.geocode;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.geo.LocationType;
import via.rider.frontend.model.geo.LatLngPoint;

/**
 * Where a geocoding result lies and how exact it is.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Geometry {
    private LatLngPoint location;
    /**
     * Declared with the nested Geometry.LocationType, so this field takes the enum below. By
     * default, Jackson matches the incoming text against its constant names.
     */
    private Geometry.LocationType locationType;

    @JsonCreator
    public Geometry(@JsonProperty("location") LatLngPoint location,
                    @JsonProperty("location_type") Geometry.LocationType locationType) {
        this.location = location;
        this.locationType = locationType;
    }

    @JsonProperty("location")
    public LatLngPoint getLocation() {
        return location;
    }

    @JsonProperty("location_type")
    public Geometry.LocationType getLocationType() {
        return locationType;
    }

    /**
     * How exact the location is, as the geocoding service reports it.
     */
    public enum LocationType {
        /**
         * Renaming a constant changes which "location_type" strings Jackson accepts.
         */
        ROOFTOP, RANGE_INTERPOLATED, GEOMETRIC_CENTER, APPROXIMATE
    }
}
