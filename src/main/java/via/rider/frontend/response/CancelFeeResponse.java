/*
 * Carries the ride cancellation details read from the cancellation key of a server reply. The
 * class only stores and returns them and computes nothing itself.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.model.RideCancellation;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The fee cancelling the current ride would cost.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CancelFeeResponse extends BaseResponse {
    /**
     * Null when the reply has no cancellation key, so read it with a null check.
     */
    private RideCancellation cancellation;

    @JsonCreator
    public CancelFeeResponse(@JsonProperty("uuid") String uuid,
                             @JsonProperty("cancellation") RideCancellation cancellation) {
        super(uuid);
        this.cancellation = cancellation;
    }

    @JsonProperty("cancellation")
    public RideCancellation getCancellation() {
        return cancellation;
    }
}
