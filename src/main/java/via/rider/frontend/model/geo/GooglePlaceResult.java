/*
 * One place from the places service: its place id, name and geometry, read by Jackson from keys of
 * the same names while other keys are skipped.
 */
package via.rider.frontend.model.geo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.geocode.Geometry;

/**
 * A place from the places service.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GooglePlaceResult {
    private String placeId;
    private String name;
    /**
     * Any of the three fields is null when the response omits it, so code reading a location must
     * check geometry first.
     */
    private Geometry geometry;

    @JsonCreator
    public GooglePlaceResult(@JsonProperty("place_id") String placeId,
                             @JsonProperty("name") String name,
                             @JsonProperty("geometry") Geometry geometry) {
        this.placeId = placeId;
        this.name = name;
        this.geometry = geometry;
    }

    @JsonProperty("place_id")
    public String getPlaceId() {
        return placeId;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("geometry")
    public Geometry getGeometry() {
        return geometry;
    }
}
