/*
 * Delivers an AcceptProposalResponse on success, or an APIError through onFailure.
 */
package via.rider.callbacks;

import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.infra.frontend.error.APIError;

public interface SuccessFailureCallback {
    void onLoaded(AcceptProposalResponse proposalResponse);

    void onFailure(APIError error);
}
