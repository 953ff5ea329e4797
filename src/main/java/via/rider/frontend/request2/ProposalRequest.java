/*
 * Identifies one proposal by its id, written as proposal_id, together with the credentials, city
 * id and client details kept by CityRequest2.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class ProposalRequest extends CityRequest2 {

    private final Long proposalId;

    /**
     * Proposal id comes before city id here, unlike most sibling requests; Jackson binds by key,
     * so only direct callers are affected.
     */
    @JsonCreator
    public ProposalRequest(@JsonProperty("whos_asking") Credentials2 creds,
                           @JsonProperty("proposal_id") Long proposalId,
                           @JsonProperty("city_id") Long cityId,
                           @JsonProperty("client_details") ClientDetails clientDetails) {
        super(creds, cityId, clientDetails);
        this.proposalId = proposalId;
    }

    @JsonProperty("proposal_id")
    public Long getProposalId() {
        return proposalId;
    }
}
