/*
 * Reads a Proposal and a pricing message, with the request uuid passed to BaseResponse. Jackson
 * builds the nested Proposal with that class's own mapping and skips unknown keys.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.ride.Proposal;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Reply to prebooking a ride: the booked proposal.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PreScheduleRideResponse extends BaseResponse {
    private Proposal proposal;
    /**
     * Sent under pricing_message as free text; null when the key is absent, and nothing here
     * parses or formats it.
     */
    private String pricingMessage;

    @JsonCreator
    public PreScheduleRideResponse(@JsonProperty("uuid") String uuid,
                                   @JsonProperty("proposal") Proposal proposal,
                                   @JsonProperty("pricing_message") String pricingMessage) {
        super(uuid);
        this.proposal = proposal;
        this.pricingMessage = pricingMessage;
    }

    @JsonProperty("proposal")
    public Proposal getProposal() {
        return proposal;
    }

    @JsonProperty("pricing_message")
    public String getPricingMessage() {
        return pricingMessage;
    }
}
