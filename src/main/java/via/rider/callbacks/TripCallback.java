/*
 * Delivers a RideProposalResponse on success, or an APIError through onRideProposalFailure.
 */
package via.rider.callbacks;

import via.rider.frontend.response.RideProposalResponse;
import via.rider.infra.frontend.error.APIError;

public interface TripCallback {
    void onLoaded(RideProposalResponse tripResponse);

    void onRideProposalFailure(APIError error);
}
