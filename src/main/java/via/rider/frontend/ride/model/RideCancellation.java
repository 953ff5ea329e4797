/*
 * Jackson-built record of a ride cancellation: the ride id plus fee text and an explanation,
 * exposed through getters that write back the same keys. Unlike most of the ride models here, it
 * does not implement Serializable.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RideCancellation {

    /**
     * Boxed, so it is null when ride_id is absent.
     */
    private Long rideId;

    private String cancellationFee;
    private String feeExplanation;

    @JsonCreator
    public RideCancellation(
            @JsonProperty("ride_id") Long rideId,
            @JsonProperty("cancellation_fee") String cancellationFee,
            @JsonProperty("fee_explanation") String feeExplanation
    ) {
        this.rideId = rideId;
        this.cancellationFee = cancellationFee;
        this.feeExplanation = feeExplanation;
    }

    @JsonProperty("cancellation_fee")
    public String getCancellationFee() {
        return this.cancellationFee;
    }

    @JsonProperty("fee_explanation")
    public String getFeeExplanation() {
        return this.feeExplanation;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }
}
