/*
 * Request body for tipping information, extending CityRequest2 with two optional ids. Jackson maps
 * proposal_id and ride_id to this class, while whos_asking, city_id and client_details are handed
 * to CityRequest2 through the constructor.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.CityRequest2;

/**
 * Asks for the tipping options of a ride, or of a proposal before it is booked; one of the two ids
 * is set.
 */
public class TippingInfoRequestBody extends CityRequest2 {
    private Long proposalId;
    private Long rideId;

    @JsonCreator
    public TippingInfoRequestBody(@JsonProperty("whos_asking") Credentials2 whosAsking,
                                  @JsonProperty("city_id") Long cityId,
                                  @JsonProperty("client_details") ClientDetails clientDetails,
                                  @JsonProperty("proposal_id") Long proposalId,
                                  @JsonProperty("ride_id") Long rideId) {
        // Nothing here enforces that only one id is set; the constructor stores whatever two
        // values it gets, nulls included.
        super(whosAsking, cityId, clientDetails);
        this.proposalId = proposalId;
        this.rideId = rideId;
    }

    @JsonProperty("proposal_id")
    public Long getProposalId() {
        return proposalId;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }
}
