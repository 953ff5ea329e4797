/*
 * The top of the route tree: a route holds legs, each leg holds steps, and each step holds an
 * encoded polyline. A null list means the "legs" key was missing.
 */
package via.rider.frontend.model.route;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One route of a directions reply.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DirectionsRoute {
    private List<DirectionsLeg> legs;

    @JsonCreator
    public DirectionsRoute(@JsonProperty("legs") List<DirectionsLeg> legs) {
        this.legs = legs;
    }

    @JsonProperty("legs")
    public List<DirectionsLeg> getLegs() {
        return legs;
    }
}
