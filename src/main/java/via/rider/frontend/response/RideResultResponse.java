/*
 * Reports the outcome of a ride operation: a ride id and a success flag, plus the request uuid.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

public class RideResultResponse extends BaseResponse {

    /**
     * rideId is boxed and may hold null. success is a primitive boolean and cannot be null. Both
     * are final and set only in the constructor.
     */
    private final Long rideId;
    private final boolean success;

    public RideResultResponse(@JsonProperty("uuid") String requestUuid, @JsonProperty("ride_id") Long rideId,
                              @JsonProperty("success") boolean success) {
        super(requestUuid);

        this.rideId = rideId;
        this.success = success;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("success")
    public boolean isSuccess() {
        return success;
    }
}
