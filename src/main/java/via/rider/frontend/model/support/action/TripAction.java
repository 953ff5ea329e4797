/*
 * Wraps the TripActionParameters read from the "trip_action_parameters" key, adding one level
 * between a SupportAction and its parameters. The field is null when that key is missing.
 */
package via.rider.frontend.model.support.action;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * What an in-trip support entry does.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TripAction implements Serializable {
    private TripActionParameters tripActionParameters;

    @JsonCreator
    public TripAction(@JsonProperty("trip_action_parameters") TripActionParameters tripActionParameters) {
        this.tripActionParameters = tripActionParameters;
    }

    @JsonProperty("trip_action_parameters")
    public TripActionParameters getTripActionParameters() {
        return tripActionParameters;
    }
}
