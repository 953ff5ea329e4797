/*
 * Reads a price estimate for changing a ride's passenger count: the ride id and the estimated
 * price, kept as a string rather than a number, with the request uuid passed to BaseResponse.
 * PassengerCountEstimateResponse extends it and adds a success flag.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PassengerCountChangeEstimateResponse extends BaseResponse {
    private Long rideId;
    private String estimatedPrice;

    /**
     * rideId is a boxed Long, so an absent ride_id stays null rather than becoming 0.
     */
    @JsonCreator
    public PassengerCountChangeEstimateResponse(@JsonProperty("uuid") String uuid,
                                                @JsonProperty("ride_id") Long rideId,
                                                @JsonProperty("estimated_price") String estimatedPrice) {
        super(uuid);
        this.rideId = rideId;
        this.estimatedPrice = estimatedPrice;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("estimated_price")
    public String getEstimatedPrice() {
        return estimatedPrice;
    }
}
