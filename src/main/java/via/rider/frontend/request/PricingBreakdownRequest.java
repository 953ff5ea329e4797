/*
 * Fetches the price breakdown for one ride proposal. The proposal id is wrapped with the
 * credentials, city and client details in a ProposalIdRequest, which createCall sends through
 * getPriceBreakdown.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.ProposalIdRequest;
import via.rider.frontend.response.PricingBreakdownResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getPriceBreakdown}.
 */
public class PricingBreakdownRequest extends BaseRequest<PricingBreakdownResponse, ProposalIdRequest> {

    /**
     * cityId and proposalId are both Long and reach the body in the order given here, so passing
     * them swapped would still compile.
     */
    public PricingBreakdownRequest(Credentials2 credentials,
                                   Long cityId,
                                   ClientDetails clientDetails,
                                   Long proposalId,
                                   ResponseListener<PricingBreakdownResponse> listener,
                                   ErrorListener errorListener) {
        super(new ProposalIdRequest(credentials, cityId, clientDetails, proposalId), listener, errorListener);
    }

    /**
     * Returns a new Retrofit Call around getRequestBody() on each invocation.
     */
    @Override
    protected Call<PricingBreakdownResponse> createCall() {
        return getViaApi().getPriceBreakdown(getRequestBody());
    }
}
