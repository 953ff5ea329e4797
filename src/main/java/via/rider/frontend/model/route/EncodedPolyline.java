/*
 * Holds the encoded string from the "points" key as received. Nothing here decodes it, so getting
 * coordinates needs a separate polyline decoder.
 */
package via.rider.frontend.model.route;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A path in the encoded polyline format.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EncodedPolyline {
    private String points;

    @JsonCreator
    public EncodedPolyline(@JsonProperty("points") String points) {
        this.points = points;
    }

    @JsonProperty("points")
    public String getPoints() {
        return points;
    }
}
