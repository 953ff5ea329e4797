/*
 * Accepts a ride proposal. The constructor packs credentials, city, proposal id, ride supplier,
 * client details, payment nonce and the two expense strings into a ProposalDetailsRequest body and
 * hands it, with both listeners, to BaseRequest. createCall turns the stored body into a Retrofit
 * call to ViaApi.acceptProposal, whose AcceptProposalResponse type matches the success listener's.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.billing.PaymentNonce;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.ProposalDetailsRequest;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.acceptProposal}.
 */
public class AcceptProposalRequest extends BaseRequest<AcceptProposalResponse, ProposalDetailsRequest> {

    public AcceptProposalRequest(Credentials2 credentials,
                                 Long cityId,
                                 Long proposalId,
                                 RideSupplier rideSupplier,
                                 ClientDetails clientDetails,
                                 PaymentNonce nonce,
                                 String expenseCode,
                                 String expenseNote,
                                 ResponseListener<AcceptProposalResponse> listener,
                                 ErrorListener errorListener) {
        // Arguments reach the body in the same order they are declared; nothing here checks the
        // ids or the nonce for null.
        super(new ProposalDetailsRequest(credentials, cityId, proposalId, rideSupplier, clientDetails, nonce, expenseCode, expenseNote), listener, errorListener);
    }

    @Override
    protected Call<AcceptProposalResponse> createCall() {
        return getViaApi().acceptProposal(getRequestBody());
    }
}
