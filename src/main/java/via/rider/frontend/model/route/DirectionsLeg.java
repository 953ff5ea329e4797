package via.rider.frontend.model.route;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One leg of a directions route, from one waypoint to the next.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DirectionsLeg {
    private List<DirectionsStep> steps;

    /**
     * Built by Jackson from the leg's JSON; steps is null, not an empty list, when the key is
     * missing.
     */
    @JsonCreator
    public DirectionsLeg(@JsonProperty("steps") List<DirectionsStep> steps) {
        this.steps = steps;
    }

    @JsonProperty("steps")
    public List<DirectionsStep> getSteps() {
        return steps;
    }
}
