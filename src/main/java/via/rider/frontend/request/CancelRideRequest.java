/*
 * Cancels a ride proposal. Credentials, proposal id, city and client details go into a request2
 * ProposalRequest body, and createCall sends it through ViaApi.cancelRideProposal; the
 * MessageResponse goes to the success listener.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.ProposalRequest;
import via.rider.frontend.response.MessageResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.cancelRideProposal}.
 */
public class CancelRideRequest extends BaseRequest<MessageResponse, ProposalRequest> {

    public CancelRideRequest(Credentials2 credentials,
                             Long proposalId,
                             Long cityId,
                             ClientDetails clientDetails,
                             ResponseListener<MessageResponse> listener,
                             ErrorListener errorListener) {
        // The body type is written out in full because this package has its own ProposalRequest,
        // the class CreateRideRequest extends; proposalId comes before cityId, matching the body
        // constructor.
        super(new via.rider.frontend.request2.ProposalRequest(credentials, proposalId, cityId, clientDetails), listener, errorListener);
    }

    @Override
    protected Call<MessageResponse> createCall() {
        return getViaApi().cancelRideProposal(getRequestBody());
    }
}
