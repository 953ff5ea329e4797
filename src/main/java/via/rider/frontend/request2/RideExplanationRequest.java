/*
 * Attaches a free-text explanation to one ride id, alongside the common city request fields. The
 * two values are exposed under "ride_id" and "explanation".
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class RideExplanationRequest extends CityRequest2 {

    private final Long rideId;
    private final String explanation;

    /**
     * Parameter order is credentials, ride id, explanation, client details, city id. The
     * superclass call rearranges the last two, so positional Java callers must follow this
     * constructor's order, not the superclass one.
     */
    @JsonCreator
    public RideExplanationRequest(@JsonProperty("whos_asking") Credentials2 credentials,
                                  @JsonProperty("ride_id") Long rideId,
                                  @JsonProperty("explanation") String explanation,
                                  @JsonProperty("client_details") ClientDetails clientDetails,
                                  @JsonProperty("city_id") Long cityId) {
        super(credentials, cityId, clientDetails);
        this.rideId = rideId;
        this.explanation = explanation;
    }

    @JsonProperty("explanation")
    public String getExplanation() {
        return explanation;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }
}
