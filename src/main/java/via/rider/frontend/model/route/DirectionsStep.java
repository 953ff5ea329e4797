/*
 * Wraps the encoded path of one step. Jackson maps the JSON key "polyline" onto the
 * encodedPolyline field, so the Java name differs from the wire name.
 */
package via.rider.frontend.model.route;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One step of a directions leg, with its path.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DirectionsStep {
    /**
     * Null when the step has no "polyline" key.
     */
    private EncodedPolyline encodedPolyline;

    @JsonCreator
    public DirectionsStep(@JsonProperty("polyline") EncodedPolyline encodedPolyline) {
        this.encodedPolyline = encodedPolyline;
    }

    @JsonProperty("polyline")
    public EncodedPolyline getEncodedPolyline() {
        return encodedPolyline;
    }
}
