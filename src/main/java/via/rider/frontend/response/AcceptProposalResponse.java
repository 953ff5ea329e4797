/*
 * Jackson builds this read-only reply through its @JsonCreator constructor. ride_supplier,
 * ride_details and accept_proposal_message map to fields, uuid goes to BaseResponse, and unknown
 * keys are skipped because of ignoreUnknown.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.model.RideStatusInfo;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Reply to accepting a proposal: the booked ride and, maybe, a message to show.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AcceptProposalResponse extends BaseResponse {
    private RideSupplier rideSupplier;
    private RideStatusInfo rideDetails;
    private String acceptProposalMessage;

    @JsonCreator
    public AcceptProposalResponse(@JsonProperty("uuid") String uuid,
                                  @JsonProperty("ride_supplier") RideSupplier rideSupplier,
                                  @JsonProperty("ride_details") RideStatusInfo rideDetails,
                                  @JsonProperty("accept_proposal_message") String acceptProposalMessage) {
        // If any of ride_supplier, ride_details or accept_proposal_message is missing from the
        // JSON, its field stays null. Callers should check the supplier, the details and the
        // message before use.
        super(uuid);
        this.rideSupplier = rideSupplier;
        this.rideDetails = rideDetails;
        this.acceptProposalMessage = acceptProposalMessage;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    @JsonProperty("ride_details")
    public RideStatusInfo getRideDetails() {
        return rideDetails;
    }

    @JsonProperty("accept_proposal_message")
    public String getAcceptProposalMessage() {
        return acceptProposalMessage;
    }
}
