/*
 * Reads one HistoryDetails object under ride_history_details, handing the uuid to BaseResponse;
 * Jackson maps the nested object by that class's own rules, leaves the field null if the key is
 * missing, and skips any extra key.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.history.HistoryDetails;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Details of one past ride.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RideHistoryDetailsResponse extends BaseResponse {
    private HistoryDetails rideHistoryDetails;

    @JsonCreator
    public RideHistoryDetailsResponse(@JsonProperty("uuid") String uuid,
                                      @JsonProperty("ride_history_details") HistoryDetails rideHistoryDetails) {
        super(uuid);
        this.rideHistoryDetails = rideHistoryDetails;
    }

    @JsonProperty("ride_history_details")
    public HistoryDetails getRideHistoryDetails() {
        return rideHistoryDetails;
    }
}
