/*
 * Describes one ride: its id, the amount charged as text, origin and destination texts, and a
 * nested RideOccurrenceDescription. Jackson fills each field from snake_case keys, and the getters
 * write them back under the same keys.
 */
package via.rider.frontend.model.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The ride a support issue is about.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RideSummary implements Serializable {
    /**
     * A boxed Long, so it is null when the key is missing; compare ids with equals rather than ==.
     */
    private Long rideId;
    /**
     * The charged amount is a preformatted String, not a number, so no arithmetic can be done on
     * it here.
     */
    private String amountChargedStr;
    private String origin;
    private String destination;
    /**
     * This nested type also implements Serializable, which Java serialization of this class
     * requires.
     */
    private RideOccurrenceDescription rideOccurrenceDescription;

    @JsonCreator
    public RideSummary(@JsonProperty("ride_id") Long rideId,
                       @JsonProperty("amount_charged_str") String amountChargedStr,
                       @JsonProperty("origin") String origin,
                       @JsonProperty("destination") String destination,
                       @JsonProperty("ride_occurrence_description") RideOccurrenceDescription rideOccurrenceDescription) {
        this.rideId = rideId;
        this.amountChargedStr = amountChargedStr;
        this.origin = origin;
        this.destination = destination;
        this.rideOccurrenceDescription = rideOccurrenceDescription;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("amount_charged_str")
    public String getAmountChargedStr() {
        return amountChargedStr;
    }

    @JsonProperty("origin")
    public String getOrigin() {
        return origin;
    }

    @JsonProperty("destination")
    public String getDestination() {
        return destination;
    }

    @JsonProperty("ride_occurrence_description")
    public RideOccurrenceDescription getRideOccurrenceDescription() {
        return rideOccurrenceDescription;
    }
}
