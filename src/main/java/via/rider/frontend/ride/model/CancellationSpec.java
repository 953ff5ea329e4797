/*
 * Immutable, serializable holder for a ride's cancellation terms, built by Jackson from a JSON
 * object and written back under the same snake_case keys through its annotated getters.
 * RideStatusInfo carries one under cancellation_spec.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class CancellationSpec implements Serializable {

    /**
     * Read from the cancellation_fee_str key, so it holds the fee as text, not as a number.
     */
    private final String cancellationFee;
    /**
     * Boxed Doubles stay null when their key is missing, so callers must check before unboxing.
     */
    private final Double issueTimeStamp;
    private final Double cancellationCliffTimeStamp;
    private final Double timeToCliff;

    @JsonCreator
    public CancellationSpec(
            @JsonProperty("cancellation_fee_str") String cancellationFee,
            @JsonProperty("issue_ts") Double issueTimeStamp,
            @JsonProperty("cancellation_cliff_ts") Double cancellationCliffTimeStamp,
            @JsonProperty("time_to_cliff") Double timeToCliff
    ) {
        this.cancellationFee = cancellationFee;
        this.issueTimeStamp = issueTimeStamp;
        this.cancellationCliffTimeStamp = cancellationCliffTimeStamp;
        this.timeToCliff = timeToCliff;
    }

    @JsonProperty("cancellation_cliff_ts")
    public Double getCancellationCliffTimeStamp() {
        return cancellationCliffTimeStamp;
    }

    @JsonProperty("cancellation_fee_str")
    public String getCancellationFee() {
        return cancellationFee;
    }

    @JsonProperty("issue_ts")
    public Double getIssueTimeStamp() {
        return issueTimeStamp;
    }

    @JsonProperty("time_to_cliff")
    public Double getTimeToCliff() {
        return timeToCliff;
    }
}
