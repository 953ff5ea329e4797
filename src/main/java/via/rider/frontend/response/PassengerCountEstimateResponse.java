/*
 * Extends the change-estimate reply with a success flag, passing uuid, ride id and price up to
 * PassengerCountChangeEstimateResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Price estimate for a passenger-count change.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PassengerCountEstimateResponse extends PassengerCountChangeEstimateResponse {
    private boolean success;

    /**
     * Jackson uses this creator, not the parent's, when the target type is this class; success is
     * a primitive, so a reply that omits it reads as false under default settings.
     */
    @JsonCreator
    public PassengerCountEstimateResponse(@JsonProperty("uuid") String uuid,
                                          @JsonProperty("ride_id") Long rideId,
                                          @JsonProperty("estimated_price") String estimatedPrice,
                                          @JsonProperty("success") boolean success) {
        super(uuid, rideId, estimatedPrice);
        this.success = success;
    }

    @JsonProperty("success")
    public boolean isSuccess() {
        return success;
    }
}
