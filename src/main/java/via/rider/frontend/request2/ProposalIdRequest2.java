/*
 * Refers to one proposal by id in a city-scoped request. The id is a String here, not the Long
 * that LocationUpdateRequest uses. It is final, set once by the creator constructor and written
 * back under proposal_id.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class ProposalIdRequest2 extends CityRequest2 {

    private final String proposalId;

    @JsonCreator
    public ProposalIdRequest2(@JsonProperty("whos_asking") Credentials2 whosAsking,
                              @JsonProperty("city_id") Long cityId,
                              @JsonProperty("client_details") ClientDetails clientDetails,
                              @JsonProperty("proposal_id") String proposalId) {
        super(whosAsking, cityId, clientDetails);
        this.proposalId = proposalId;
    }

    @JsonProperty("proposal_id")
    public String getProposalId() { return proposalId; }

}
