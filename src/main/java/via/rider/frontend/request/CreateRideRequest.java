/*
 * Adds no behaviour to the same-package ProposalRequest. The constructor forwards credentials,
 * city, the RideRequest, an id, client details, the support flags, the abValues map and both
 * listeners unchanged, so the body and call are whatever ProposalRequest builds, and the
 * RideProposalResponse goes to the success listener.
 */
package via.rider.frontend.request;

import java.util.Map;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.response.RideProposalResponse;
import via.rider.frontend.ride.model.RideRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ProposalRequest}'s call under the name its callers use.
 */
public class CreateRideRequest extends ProposalRequest {

    public CreateRideRequest(Credentials2 credentials,
                             Long cityId,
                             RideRequest rideRequest,
                             Long id,
                             ClientDetails clientDetails,
                             boolean secondProposalSupport,
                             Boolean supportMultipleProposals,
                             Map<String, ? extends Object> abValues,
                             Boolean supportSharedTaxi,
                             Boolean supportViaExpress,
                             Boolean supportAnnouncement,
                             Boolean supportViaPrivate,
                             Boolean supportMandatoryExpense,
                             Boolean supportPublicTransport,
                             ResponseListener<RideProposalResponse> listener,
                             ErrorListener errorListener) {
        // secondProposalSupport is a primitive boolean while the other support flags are boxed
        // Booleans, so only those can arrive as null; all sixteen arguments keep their declared
        // order, so adding a flag means changing both this call and ProposalRequest's constructor.
        super(credentials, cityId, rideRequest, id, clientDetails, secondProposalSupport, supportMultipleProposals, abValues, supportSharedTaxi, supportViaExpress, supportAnnouncement, supportViaPrivate, supportMandatoryExpense, supportPublicTransport, listener, errorListener);
    }
}
