/*
 * Immutable reply to a passenger-count change. Jackson builds it through the annotated constructor
 * from snake_case keys, and each getter writes its value back under the same key, so a round trip
 * keeps the names.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdatePassengerCountChangeResponse extends BaseResponse {
    private boolean success;
    private Long rideId;
    private int newCount;
    private boolean possible;

    /**
     * The class annotation drops unknown keys. A missing key leaves rideId null but gives the
     * primitives their defaults, so a reply without new_count reads as 0 and one without
     * is_possible reads as false.
     */
    @JsonCreator
    public UpdatePassengerCountChangeResponse(@JsonProperty("uuid") String uuid,
                                              @JsonProperty("success") boolean success,
                                              @JsonProperty("ride_id") Long rideId,
                                              @JsonProperty("new_count") int newCount,
                                              @JsonProperty("is_possible") boolean possible) {
        super(uuid);
        this.success = success;
        this.rideId = rideId;
        this.newCount = newCount;
        this.possible = possible;
    }

    @JsonProperty("success")
    public boolean isSuccess() {
        return success;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("new_count")
    public int getNewCount() {
        return newCount;
    }

    /**
     * Whether the ride can take the new count; when not, the announcement tells the rider why.
     */
    @JsonProperty("is_possible")
    public boolean isPossible() {
        return possible;
    }
}
