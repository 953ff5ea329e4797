/*
 * Fetches a multi-leg route for a proposal. The constructor packs credentials, id, client details
 * and proposal id into one body and passes it, with the optional listeners, to the base request.
 */
package via.rider.frontend.request

import via.rider.frontend.entity.auth.Credentials
import via.rider.frontend.model.client.ClientDetails
import via.rider.frontend.request2.ProposalIdRequest2 as ProposalIdRequest
import via.rider.frontend.response.MultilegProposalResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import retrofit2.Call

class MultilegRouteRequest(
    credentials: Credentials?, id: Long?,
    clientDetails: ClientDetails?,
    proposalId: String?,
    listener: ResponseListener<MultilegProposalResponse>? = null,
    errorListener: ErrorListener? = null) :
    BaseRouteRequest<MultilegProposalResponse, ProposalIdRequest>(
        ProposalIdRequest(credentials, id, clientDetails, proposalId), listener, errorListener) {
    /**
     * This is a getter, not a stored value, so viaApi is asked for a new call from the same body
     * on every read.
     */
    override val call: Call<MultilegProposalResponse> get() = viaApi.getMultilegRoute(requestBody)
}
