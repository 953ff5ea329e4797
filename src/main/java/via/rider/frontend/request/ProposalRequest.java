/*
 * Asks the backend for ride proposals. The constructor passes the ride request, an id, the
 * abValues map and a run of support flags into one RideSupportRequest body, keeping the order in
 * which they arrive. createCall sends that body to getProposals, and the reply arrives as a
 * RideProposalResponse.
 */
package via.rider.frontend.request;

import java.util.Map;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.RideSupportRequest;
import via.rider.frontend.response.RideProposalResponse;
import via.rider.frontend.ride.model.RideRequest;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getProposals}.
 */
public class ProposalRequest extends BaseRequest<RideProposalResponse, RideSupportRequest> {

    /**
     * RideRequest here is the ride.model type, not request2.RideRequest. secondProposalSupport is
     * a primitive boolean and always has a value, while the other flags are Boolean and may be
     * null. The six Boolean flags from supportSharedTaxi onward sit side by side, so a misordered
     * one still compiles. abValues is passed as given.
     */
    public ProposalRequest(Credentials2 credentials,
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
        super(new RideSupportRequest(credentials, cityId, rideRequest, id, clientDetails, secondProposalSupport, supportMultipleProposals, abValues, supportSharedTaxi, supportViaExpress, supportAnnouncement, supportViaPrivate, supportMandatoryExpense, supportPublicTransport), listener, errorListener);
    }

    /**
     * Builds a new Retrofit Call from getRequestBody() every time.
     */
    @Override
    protected Call<RideProposalResponse> createCall() {
        return getViaApi().getProposals(getRequestBody());
    }
}
