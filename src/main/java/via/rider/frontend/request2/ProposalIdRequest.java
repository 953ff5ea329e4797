/*
 * Identifies one proposal by id on top of the common city request fields, serialized as
 * "proposal_id".
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class ProposalIdRequest extends CityRequest2 {

    /**
     * NON_NULL here applies to the "proposal_id" property named on the getter, so a request built
     * with a null id sends no proposal_id key at all.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Long proposalId;

    @JsonCreator
    public ProposalIdRequest(@JsonProperty("whos_asking") Credentials2 credentials,
                             @JsonProperty("city_id") Long cityId,
                             @JsonProperty("client_details") ClientDetails clientDetails,
                             @JsonProperty("proposal_id") Long proposalId)
    {
        super(credentials, cityId, clientDetails);
        this.proposalId = proposalId;
    }

    @JsonProperty("proposal_id")
    public Long getProposalId() {
        return proposalId;
    }
}
